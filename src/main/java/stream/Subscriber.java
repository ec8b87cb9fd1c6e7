/*
 * Receives the Subscription first, then items, then error or completion.
 */
package stream;

public interface Subscriber<T> {

    void onSubscribe(Subscription s);

    void onNext(T t);

    void onError(Throwable t);

    void onComplete();
}
