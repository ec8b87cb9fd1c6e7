/*
 * Combines both roles: consumes items of type T and publishes type R.
 */
package stream;

public interface Processor<T, R> extends Subscriber<T>, Publisher<R> {

}
