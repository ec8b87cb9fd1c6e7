/*
 * Link between publisher and subscriber for requesting items or cancelling.
 */
package stream;

public interface Subscription {

    void request(long n);


    void cancel();
}
