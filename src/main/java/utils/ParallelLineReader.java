/*
 * Reads a large file line by line with several pool threads, each memory-mapping one byte range.
 * start cuts the file into ranges that end on a CR or LF byte and hands each range to a
 * ChunkReader. Each reader splits its bytes at CR and LF, passes every non-empty line to the
 * shared listener and tallies it in an atomic counter. When all readers finish, a barrier action
 * prints the elapsed time and the line count. Instances come from Builder, and start is called
 * before close.
 */
package utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 大文件按行读取，多线程加mmap。
 *
 * 默认回车换行当作行结束，且不算在行内容里
 * 使用原子计数，防止多个线程增加计数时因为+1的非原子性导致计数错误
 * 通过LineListener接口回调返回每行内容
 */
public class ParallelLineReader {
    /**
     * Shared by splitRanges, which seeks on it, and by every ChunkReader, which maps its range
     * through this file's channel.
     */
    private RandomAccessFile file;
    // 字符编码，为空时使用平台默认编码
    private String charset;
    // 缓冲大小，默认1M
    private int bufferSize;
    // 文件大小
    private long fileLength;
    // 线程数
    private int threadCount;
    // 线程池
    private ExecutorService executor;
    private CyclicBarrier barrier;
    //行计数器
    private AtomicLong lineCount = new AtomicLong(0);
    // 分配区间初步计算
    private Set<LineRange> ranges;
    // 监听器，用来处理读取的行
    private LineListener listener;
    /**
     * 展示读取后的结果
     */
    private void emitLine(byte[] lineData) throws UnsupportedEncodingException {
        String line;
        if (charset == null) {
            line = new String(lineData);
        } else {
            line = new String(lineData, charset);
        }
        // Empty lines are dropped and not counted. With CRLF endings, the LF after a CR yields an
        // empty line, so the bytes a, CR, LF, b give only "a" and "b". This runs on pool threads,
        // so the listener can be called concurrently.
        if (!"".equals(line)) {
            listener.onLine(line);
            lineCount.incrementAndGet();
        }
    }
    /**
     * 递归拆分读取结束点，找到一个可用结束点
     * @param from
     * 从哪开始
     * @param chunkSize
     * 块大小
     */
    private void splitRanges(long from, long chunkSize) throws IOException {
        // 如果超过文件结束，就不分了
        if (from > fileLength - 1) return;
        // Each range includes both of its ends. Its end byte is a CR, an LF or the last byte of
        // the file.
        LineRange subRange = new LineRange();
        subRange.start = from;
        long offset = from + chunkSize - 1;
        // 如果总长度超过了文件大小
        if (offset >= fileLength - 1) {
            subRange.end = fileLength - 1;
            ranges.add(subRange);
            return;
        }
        // Walks forward one byte at a time from the tentative end until it finds a line break. For
        // fileLength 100 and chunkSize 25 with a newline at byte 30, the first range is 0 to 30
        // and the next search starts at 31.
        file.seek(offset);
        // 从offset位开始往后找，直到找到第一个换行符，保证数据行的完整性
        for (byte b = (byte) file.read(); b != '\n' && b != '\r'; b = (byte) file.read()) {
            offset += 1;
            if (offset >= fileLength - 1) {
                offset = fileLength - 1;
                break;
            }
            file.seek(offset);
        }
        subRange.end = offset;
        ranges.add(subRange);
        // 下一段
        splitRanges(offset + 1, chunkSize);
    }
    /**
     * 开始运行
     */
    public void start() {
        // chunkSize is rounded up, so a file shorter than threadCount still gets chunks of at least
        // one byte and there are never more ranges than pool threads. For a file of length 0, no
        // ranges are made and there is nothing to read.
        long chunkSize = (fileLength + threadCount - 1) / threadCount;
        try {
            splitRanges(0, chunkSize);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (ranges.isEmpty()) return;
        final long startTime = System.currentTimeMillis();
        // The barrier has one party per range, so its action runs only after every ChunkReader
        // reaches await. If a reader throws before that point, it stops the pool, which breaks
        // the barrier for the others.
        barrier = new CyclicBarrier(ranges.size(), new Runnable() {
            @Override
            public void run() {
                System.out.println("use time: " + (System.currentTimeMillis() - startTime));
                System.out.println("all line: "+lineCount.get());
            }
        });
        // 分配读取
        for (LineRange range : ranges) {
            System.out.println("分配分片："+range);
            executor.execute(new ChunkReader(range));
        }
    }
    /**
     * 结束
     */
    public void close() {
        try {
            // The pool is still shut down if closing the file fails, because the IOException is
            // only printed.
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        executor.shutdown();
    }
    /**
     * 分块查找读取
     */
    private class ChunkReader implements Runnable {
        private long start; // 开始位置
        private long length; // 读取长度
        private byte[] buffer;// 缓冲区
        public ChunkReader(LineRange range) {
            this.start = range.start;
            // Range ends are inclusive, so start 0 and end 30 give a mapped length of 31 bytes.
            this.length = range.end - range.start + 1;
            this.buffer = new byte[bufferSize];
        }
        @Override
        public void run() {
            try {
                MappedByteBuffer inputBuffer = file.getChannel().map(FileChannel.MapMode.READ_ONLY, start, length);
                ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
                int readCount;
                // Copies the mapping out in bufferSize steps, with a smaller final step. For a
                // length of 2.5 MiB and a 1 MiB buffer, it reads 1 MiB, 1 MiB, then 0.5 MiB. A
                // line that crosses a step boundary carries over in bytesOut.
                for (long offset = 0; offset < length; offset += bufferSize) {
                    if (offset + bufferSize <= length) {
                        readCount = bufferSize;
                    } else {
                        readCount = (int) (length - offset);
                    }
                    inputBuffer.get(buffer, 0, readCount);
                    for (int i = 0; i < readCount; i++) {
                        byte b = buffer[i];
                        //只要不是换行，就把它加入到输出流
                        if (b == 0x0A || b == 0x0D) {
                            emitLine(bytesOut.toByteArray());
                            bytesOut.reset();
                            continue;
                        }
                        bytesOut.write(b);
                    }
                }
                // 最后一行
                if (bytesOut.size() > 0) {
                    emitLine(bytesOut.toByteArray());
                }
                barrier.await();
            } catch (Exception e) {
                e.printStackTrace();
                // shutdownNow interrupts running readers and drops queued ones, so one failure
                // ends the whole read.
                executor.shutdownNow();
            }
        }
    }
    /**
     * 行监听器
     */
    public interface LineListener {
        void onLine(String line);
    }
    /**
     * 读取起始位置及结束位置
     */
    private static class LineRange {
        public long start;
        public long end;
        @Override
        public boolean equals(Object obj) {
            // Value equality on start and end lets the HashSet hold each distinct range only once.
            if (this == obj) return true;
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            LineRange other = (LineRange) obj;
            if (end != other.end) return false;
            return start == other.start;
        }
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Each long is folded to an int by XORing its high and low halves, then combined with
            // the multiplier 31, so equal ranges hash alike.
            result = prime * result + (int) (end ^ (end >>> 32));
            result = prime * result + (int) (start ^ (start >>> 32));
            return result;
        }
        @Override
        public String toString() {
            return "star="+start+";end="+end;
        }
    }
    /**
     * 构建器
     */
    public static class Builder {
        private File file;
        private LineListener listener;
        private String charset = null;
        /**
         * Defaults are the platform charset, a 1 MiB buffer and one thread.
         */
        private int bufferSize = 1024 * 1024;
        private int threadCount = 1;
        public Builder(String filepath,LineListener listener) {
            this.file = new File(filepath);
            if (!file.exists()) {
                throw new IllegalArgumentException("文件不存在！");
            }
            this.listener = listener;
        }
        public ParallelLineReader build() {
            return new ParallelLineReader(file, listener, charset, bufferSize, threadCount);
        }
        public Builder charset(String charset) {
            this.charset = charset;
            return this;
        }
        public Builder bufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
            return this;
        }
        public Builder threadCount(int threadCount) {
            this.threadCount = threadCount;
            return this;
        }
    }
    private ParallelLineReader(File file,LineListener listener,String charset,int bufferSize,int threadCount) {
        // The length is read once here, so start splits the file as it was when build ran.
        this.fileLength = file.length();
        this.listener = listener;
        this.charset = charset;
        this.bufferSize = bufferSize;
        this.threadCount = threadCount;
        // If opening the file fails, build() throws, as the Builder does for a missing file.
        try {
            this.file = new RandomAccessFile(file, "r");
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            throw new IllegalArgumentException("文件无法打开！", e1);
        }
        // newFixedThreadPool rejects a thread count below 1 with IllegalArgumentException, so
        // build fails for such a count.
        this.executor =  Executors.newFixedThreadPool(threadCount);
        this.ranges = new HashSet<LineRange>();
    }
}
