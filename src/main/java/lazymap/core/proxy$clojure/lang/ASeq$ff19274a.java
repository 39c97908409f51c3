/*
 * Routes every listed sequence and java.util.List method through a per-instance table of functions
 * keyed by method name, so behaviour can be supplied at run time instead of by subclassing. Each
 * method reads fnMap once, looks up its own name, and if a function is found invokes it with this
 * plus the call's arguments, casting or unboxing the result to the declared return type; otherwise
 * it defers to ASeq. first, withMeta and next have no superclass fallback and throw
 * UnsupportedOperationException when unmapped. The table is shared state that
 * __initClojureFnMappings must set before __updateClojureFnMappings can extend it, and Java
 * serialization is refused in both directions.
 */
package lazymap.core.proxy$clojure.lang;

import clojure.lang.ASeq;
import clojure.lang.IFn;
import clojure.lang.IPersistentCollection;
import clojure.lang.IPersistentMap;
import clojure.lang.IProxy;
import clojure.lang.ISeq;
import clojure.lang.Obj;
import clojure.lang.RT;

import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

public class ASeq$ff19274a extends ASeq implements IProxy {
    // Method name -> IFn overriding that method; missing entries fall back to ASeq.
    private volatile IPersistentMap fnMap; 

    /**
     * fnMap stays null after this constructor until __initClojureFnMappings is called.
     */
    public ASeq$ff19274a() {
        super();
    }

    /**
     * Hands the metadata map to ASeq; the function table is still unset here.
     */
    public ASeq$ff19274a(IPersistentMap meta) {
        super(meta);
    }

    /**
     * Throwing here makes any ObjectOutputStream write of an instance fail, and readObject below
     * does the same on read, so instances never cross a Java serialization boundary.
     */
    private void writeObject(ObjectOutputStream stream) throws NotSerializableException {
        throw new NotSerializableException("lazymap.core.proxy$clojure.lang.ASeq$ff19274a"); 
    }

    private void readObject(ObjectInputStream stream) throws NotSerializableException {
        throw new NotSerializableException("lazymap.core.proxy$clojure.lang.ASeq$ff19274a"); 
    }

    /**
     * Replaces the whole table at once; being a volatile write, threads that later read fnMap see
     * the new map.
     */
    public void __initClojureFnMappings(IPersistentMap m) {
        fnMap = m;
    }

    public void __updateClojureFnMappings(IPersistentMap m) {
        // Adds m's entries onto the current table through cons, with an entry in m taking the
        // place of one with the same method name; fnMap must already be non-null or cons throws
        // NullPointerException.
        fnMap = (IPersistentMap) fnMap.cons(m);
    }

    public IPersistentMap __getClojureFnMappings() {
        return fnMap;
    }

    @Override
    public void clear(){
        // For void methods the function's return value is ignored; only its side effects matter.
        Object fn = RT.get(fnMap, "clear");
        if (fn != null){
            ((IFn) fn).invoke(this);
        } else {
            super.clear();
        }
    }

    @Override
    public boolean equiv(Object obj){
        Object fn = RT.get(fnMap, "equiv");
        // The function must return a java.lang.Boolean: any other type fails the cast, and a null
        // result fails in booleanValue.
        return fn != null ? ((Boolean)((IFn) fn).invoke(this, obj)).booleanValue() : super.equiv(obj);
    }

    @Override
    public boolean removeAll(Collection coll){
        Object fn = RT.get(fnMap, "removeAll");
        return fn != null ? ((Boolean)((IFn) fn).invoke(this, coll)).booleanValue() : super.removeAll(coll);
    }

    @Override
    public boolean removeIf(Predicate filter){
        Object fn = RT.get(fnMap, "removeIf");
        return fn != null ? ((Boolean)((IFn) fn).invoke(this, filter)).booleanValue() : super.removeIf(filter);
    }

    @Override
    public ISeq more(){
        Object fn = RT.get(fnMap, "more");
        // The result is cast to ISeq, so a function returning some other type fails with
        // ClassCastException here rather than later.
        return fn != null ? ((ISeq) ((IFn) fn).invoke(this)) : super.more();
    }

    @Override
    public List subList(int fromIndex, int toIndex){
        Object fn = RT.get(fnMap, "subList");
        // fromIndex and toIndex are autoboxed to Integer before the function receives them.
        return fn != null ? ((List) ((IFn) fn).invoke(this, fromIndex, toIndex)) : super.subList(fromIndex, toIndex);
    }

    @Override
    public ISeq cons(Object obj){
        Object fn = RT.get(fnMap, "cons");
        return fn != null ? ((ISeq) ((IFn) fn).invoke(this, obj)) : super.cons(obj);
    }

    @Override
    public Object[] toArray(Object[] array){
        // Both toArray overloads look up the same "toArray" key, so one mapped function gets
        // called with either one argument (this) or two (this, array) and has to handle both.
        Object fn = RT.get(fnMap, "toArray");
        return fn != null ? ((Object[]) ((IFn) fn).invoke(this, array)) : super.toArray(array);
    }

    @Override
    public Stream parallelStream(){
        Object fn = RT.get(fnMap, "parallelStream");
        return fn != null ? ((Stream) ((IFn) fn).invoke(this)) : super.parallelStream();
    }

    @Override
    public int hashCode(){
        Object fn = RT.get(fnMap, "hashCode");
        // Any Number result is accepted and narrowed by intValue; for example a function returning
        // the Long 42 yields 42, while a Long above Integer.MAX_VALUE is truncated to its low 32
        // bits.
        return fn != null ? ((Number)((IFn) fn).invoke(this)).intValue() : super.hashCode();
    }

    @Override
    public void sort(Comparator comparator){
        Object fn = RT.get(fnMap, "sort");
        if (fn != null){
            ((IFn) fn).invoke(this, comparator);
        } else {
            super.sort(comparator);
        }
    }

    @Override
    public boolean remove(Object obj){
        Object fn = RT.get(fnMap, "remove");
        return fn != null ? ((Boolean)((IFn) fn).invoke(this, obj)).booleanValue() : super.remove(obj);
    }

    @Override
    public Object clone(){
        // The try block covers both branches so that a checked exception from the function or from
        // super.clone escapes without clone declaring it.
        try {
            Object fn = RT.get(fnMap, "clone");
            return fn != null ? ((IFn) fn).invoke(this) : super.clone();
        } catch (Throwable t) {
            // rethrow never returns; its RuntimeException return type only lets this line be
            // written as a throw statement, which the compiler needs to accept the method as
            // always returning or throwing.
            throw rethrow(t);
        }
    }

    @Override
    public Object[] toArray(){
        Object fn = RT.get(fnMap, "toArray");
        return fn != null ? ((Object[]) ((IFn) fn).invoke(this)) : super.toArray();
    }

    @Override
    public Stream stream(){
        Object fn = RT.get(fnMap, "stream");
        return fn != null ? ((Stream) ((IFn) fn).invoke(this)) : super.stream();
    }

    @Override
    public IPersistentCollection empty(){
        Object fn = RT.get(fnMap, "empty");
        return fn != null ? ((IPersistentCollection) ((IFn) fn).invoke(this)) : super.empty();
    }

    @Override
    public Object set(int index, Object element){
        Object fn = RT.get(fnMap, "set");
        // index is boxed to Integer; the function's result is returned as the previous element
        // without any cast.
        return fn != null ? ((IFn) fn).invoke(this, index, element) : super.set(index, element);
    }

    @Override
    public int count(){
        Object fn = RT.get(fnMap, "count");
        // Like hashCode, the result may be any Number and is narrowed with intValue.
        return fn != null ? ((Number)((IFn) fn).invoke(this)).intValue() : super.count();
    }

    @Override
    public int hasheq(){
        Object fn = RT.get(fnMap, "hasheq");
        return fn != null ? ((Number)((IFn) fn).invoke(this)).intValue() : super.hasheq();
    }

    @Override
    public boolean contains(Object obj){
        Object fn = RT.get(fnMap, "contains");
        return fn != null ? ((Boolean)((IFn) fn).invoke(this, obj)).booleanValue() : super.contains(obj);
    }

    @Override
    public Object get(int index){
        Object fn = RT.get(fnMap, "get");
        // Overridden get returns whatever the function returns, uncast, since the declared type is
        // Object.
        return fn != null ? ((IFn) fn).invoke(this, index) : super.get(index);
    }

    @Override
    public Spliterator spliterator(){
        Object fn = RT.get(fnMap, "spliterator");
        return fn != null ? ((Spliterator) ((IFn) fn).invoke(this)) : super.spliterator();
    }

    @Override
    public ListIterator listIterator(int index){
        Object fn = RT.get(fnMap, "listIterator");
        return fn != null ? ((ListIterator) ((IFn) fn).invoke(this, index)) : super.listIterator(index);
    }

    @Override
    public boolean containsAll(Collection coll){
        Object fn = RT.get(fnMap, "containsAll");
        return fn != null ? ((Boolean)((IFn) fn).invoke(this, coll)).booleanValue() : super.containsAll(coll);
    }

    @Override
    public boolean equals(Object obj){
        Object fn = RT.get(fnMap, "equals");
        // equals and equiv have separate keys, so mapping one does not change the other.
        return fn != null ? ((Boolean)((IFn) fn).invoke(this, obj)).booleanValue() : super.equals(obj);
    }

    @Override
    public void replaceAll(UnaryOperator operator){
        Object fn = RT.get(fnMap, "replaceAll");
        if (fn != null){
            ((IFn) fn).invoke(this, operator);
        } else {
            super.replaceAll(operator);
        }
    }

    @Override
    public Iterator iterator(){
        Object fn = RT.get(fnMap, "iterator");
        return fn != null ? ((Iterator) ((IFn) fn).invoke(this)) : super.iterator();
    }

    @Override
    public int size(){
        Object fn = RT.get(fnMap, "size");
        return fn != null ? ((Number)((IFn) fn).invoke(this)).intValue() : super.size();
    }

    @Override
    public String toString(){
        Object fn = RT.get(fnMap, "toString");
        return fn != null ? ((String) ((IFn) fn).invoke(this)) : super.toString();
    }

    @Override
    public boolean isEmpty(){
        Object fn = RT.get(fnMap, "isEmpty");
        return fn != null ? ((Boolean)((IFn) fn).invoke(this)).booleanValue() : super.isEmpty();
    }

    @Override
    public ListIterator listIterator(){
        Object fn = RT.get(fnMap, "listIterator");
        return fn != null ? ((ListIterator) ((IFn) fn).invoke(this)) : super.listIterator();
    }

    @Override
    public int lastIndexOf(Object obj){
        Object fn = RT.get(fnMap, "lastIndexOf");
        // A negative Number result keeps its sign through intValue, so -1 still signals a missing
        // element.
        return fn != null ? ((Number)((IFn) fn).invoke(this, obj)).intValue() : super.lastIndexOf(obj);
    }

    @Override
    public boolean add(Object obj){
        Object fn = RT.get(fnMap, "add");
        return fn != null ? ((Boolean)((IFn) fn).invoke(this, obj)).booleanValue() : super.add(obj);
    }

    @Override
    public void forEach(Consumer action){
        Object fn = RT.get(fnMap, "forEach");
        if (fn != null){
            ((IFn) fn).invoke(this, action);
        } else {
            super.forEach(action);
        }
    }

    @Override
    public int indexOf(Object obj){
        Object fn = RT.get(fnMap, "indexOf");
        return fn != null ? ((Number)((IFn) fn).invoke(this, obj)).intValue() : super.indexOf(obj);
    }

    @Override
    public boolean addAll(int index, Collection coll){
        Object fn = RT.get(fnMap, "addAll");
        return fn != null ? ((Boolean)((IFn) fn).invoke(this, index, coll)).booleanValue() : super.addAll(index, coll);
    }

    @Override
    public void add(int index, Object element){
        // This overload shares the "add" key with add(Object), so the same function receives two
        // arguments in one case and three in the other; its result is discarded here.
        Object fn = RT.get(fnMap, "add");
        if (fn != null){
            ((IFn) fn).invoke(this, index, element);
        } else {
            super.add(index, element);
        }
    }

    @Override
    public boolean addAll(Collection coll){
        Object fn = RT.get(fnMap, "addAll");
        return fn != null ? ((Boolean)((IFn) fn).invoke(this, coll)).booleanValue() : super.addAll(coll);
    }

    @Override
    public boolean retainAll(Collection coll){
        Object fn = RT.get(fnMap, "retainAll");
        return fn != null ? ((Boolean)((IFn) fn).invoke(this, coll)).booleanValue() : super.retainAll(coll);
    }

    @Override
    public Object remove(int index){
        // Shares the "remove" key with remove(Object); index arrives boxed as an Integer, which is
        // how the function can tell the two calls apart.
        Object fn = RT.get(fnMap, "remove");
        return fn != null ? ((IFn) fn).invoke(this, index) : super.remove(index);
    }

    @Override
    public Object first(){
        // No superclass fallback is used: without a mapped function every call throws, so a usable
        // sequence needs at least first and next mapped.
        Object fn = RT.get(fnMap, "first");
        if (fn != null){
            return ((IFn) fn).invoke(this);
        } else {
            throw new UnsupportedOperationException("first");
        }
    }

    @Override
    public Obj withMeta(IPersistentMap meta){
        // Like first, withMeta has no fallback, so attaching metadata throws unless a function is
        // mapped.
        Object fn = RT.get(fnMap, "withMeta");
        if (fn != null){
            return ((Obj) ((IFn) fn).invoke(this, meta));
        } else {
            throw new UnsupportedOperationException("withMeta");
        }
    }

    @Override
    public ISeq next(){
        // The function's result is cast to ISeq; returning null passes the cast and is handed back
        // as-is.
        Object fn = RT.get(fnMap, "next");
        if (fn != null){
            return ((ISeq) ((IFn) fn).invoke(this));
        } else {
            throw new UnsupportedOperationException("next");
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
