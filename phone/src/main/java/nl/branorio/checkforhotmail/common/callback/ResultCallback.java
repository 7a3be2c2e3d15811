package nl.branorio.checkforhotmail.common.callback;

/**
 * One result made of three values, e.g. the type, position and text of an edited quick reply.
 */
public interface ResultCallback<A, B, C> {

    void onResult(A a, B b, C c);
}
