/*
 * Source of items that a Subscriber receives after calling subscribe.
 */
package stream;

public interface Publisher<T> {
    void subscribe(Subscriber<? super T> s);
}
