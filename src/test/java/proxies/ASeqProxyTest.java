/*
 * Tests a Clojure proxy subclass of clojure.lang.ASeq that is made by evaluating a proxy form in
 * the lazymap.core namespace, and checks that it is exactly the imported proxy class. The shared
 * statics LOAD_STRING and SEQ_OVER are built once, when the class loads, and every test reaches
 * Clojure through them. The tests check that mapped first and next are enough for ASeq's inherited
 * methods to answer, that update-proxy, proxy-super and init-proxy change the mapping map per
 * instance, and that unmapped abstract methods, mutators and serialization throw.
 */
package proxies;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import clojure.java.api.Clojure;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.PersistentVector;
import clojure.lang.RT;

import java.io.ByteArrayOutputStream;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;

import lazymap.core.proxy$clojure.lang.ASeq$ff19274a;

import org.junit.Test;

/** Makes the seq the way its Clojure caller does: a proxy form evaluated in lazymap.core. */
public class ASeqProxyTest {
    /**
     * load-string evaluates every form in the string and returns the value of the last one.
     */
    private static final IFn LOAD_STRING = Clojure.var("clojure.core", "load-string");
    /**
     * The last form is the defn, so the value is the var seq-over, and invoking a var calls its
     * function. Each next builds a new proxy over the rest, and an empty vector gives nil, so
     * seqOver() with no values would fail at getClass.
     */
    private static final IFn SEQ_OVER = (IFn) LOAD_STRING.invoke(
        "(ns lazymap.core)"
        + "(defn seq-over [vs]"
        + "  (when (seq vs)"
        + "    (proxy [clojure.lang.ASeq] [] (first [] (first vs)) (next [] (seq-over (rest vs))))))");

    private static ASeq$ff19274a seqOver(Object... values) {
        Object s = SEQ_OVER.invoke(PersistentVector.create(values));
        // Confirms the form produced the imported class, so the cast and the calls below exercise
        // that class's methods.
        assertSame(ASeq$ff19274a.class, s.getClass());
        return (ASeq$ff19274a) s;
    }

    private static Object eval(String code, Object arg) {
        // Wraps the code in a one-argument fn whose parameter is s, so the code can refer to the
        // argument by that name.
        return ((IFn) LOAD_STRING.invoke("(ns lazymap.core) (fn [s] " + code + ")")).invoke(arg);
    }

    /**
     * Returns the message of the UnsupportedOperationException; other exceptions propagate, and a
     * normal return fails the test.
     */
    private static String refusal(Runnable call) {
        try {
            call.run();
        } catch (UnsupportedOperationException e) {
            return e.getMessage();
        }
        throw new AssertionError("the call should be refused");
    }

    @Test
    public void mappedFirstAndNextWalkTheValuesAndASeqAnswersFromThem() {
        Keyword d = Keyword.intern("d");
        // The null second value shows that a nil element is kept, because seq-over stops only when
        // the rest of the vector is empty.
        ASeq$ff19274a s = seqOver(1L, null, "c", d);
        assertEquals(1L, s.first());
        assertEquals(null, s.next().first());
        assertEquals(4, s.count());
        assertEquals("c", s.get(2));
        assertEquals(3, s.indexOf(d));
        assertTrue(s.contains(null));
        assertArrayEquals(new Object[] {1L, null, "c", d}, s.toArray());
        assertTrue(s.equiv(PersistentVector.create(1L, null, "c", d)));
        assertTrue(s.equals(PersistentVector.create(1L, null, "c", d)));
        // Printed like Clojure's pr: the string is quoted, null appears as nil and the keyword
        // keeps its colon.
        assertEquals("(1 nil \"c\" :d)", RT.printString(s));
    }

    @Test
    public void updateProxySuperAndInitProxyFollowTheMappingRules() {
        ASeq$ff19274a s = seqOver(1L, 2L, 3L);
        eval("(update-proxy s {\"count\" (fn [this] 42)})", s);
        assertEquals(42, s.count());
        assertEquals(2L, s.next().first());

        // proxy-super count runs ASeq's own count, which walks 1, 2, 3 and gives 3; adding 100
        // gives 103.
        eval("(update-proxy s {\"count\" (fn [this] (+ 100 (proxy-super count)))})", s);
        assertEquals(103, s.count());
        // proxy-super blanked "count" only for its call: the next call goes through the map again
        assertEquals(103, s.count());

        // init-proxy replaces the whole map, so only "first" is left, as the key check on the next
        // line asserts.
        eval("(init-proxy s {\"first\" (fn [this] :only)})", s);
        assertEquals(Keyword.intern("only"), s.first());
        assertEquals(RT.set("first"), eval("(set (keys (proxy-mappings s)))", s));
    }

    @Test
    public void unmappedAbstractMethodsMutatorsAndSerializationAreRefused() throws Exception {
        Object made = eval("(proxy [clojure.lang.ASeq] [])", null);
        assertSame(ASeq$ff19274a.class, made.getClass());
        ASeq$ff19274a empty = (ASeq$ff19274a) made;
        assertEquals("first", refusal(() -> empty.first()));
        assertEquals("next", refusal(() -> empty.next()));
        assertEquals("withMeta", refusal(() -> eval("(with-meta s {:a 1})", empty)));
        ASeq$ff19274a s = seqOver(1L);
        // add is refused by ASeq itself with no message, so refusal returns null, while an
        // unmapped abstract method uses its own name as the message.
        assertEquals(null, refusal(() -> s.add(2L)));
        try {
            new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(s);
            fail("serialization should be refused");
        } catch (NotSerializableException e) {
            assertEquals(ASeq$ff19274a.class.getName(), e.getMessage());
        }
    }
}
