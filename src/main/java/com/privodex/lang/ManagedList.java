/*
 * ArrayList that stores only ManagedObject elements and ties each element's retain count to its
 * membership. Every insertion retains the element, and every removal or clear releases it, which
 * destroys the element once its count reaches zero. The add methods drop non-managed elements,
 * including null, instead of storing them.
 */
package com.privodex.lang;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ManagedList<E> extends ArrayList<E> {

    private static final String TAG = ManagedList.class.getSimpleName();

    /*
     * self retain/release methods
     */

    @Override
    public boolean add(E object) {
        
        // Returns false and stores nothing for null or non-managed objects. retain runs only after
        // the element is in the list.
        if (object instanceof ManagedObject) {

            ManagedObject managedObject = (ManagedObject) object;

            if (super.add(object)) {

                managedObject.retain();
                return true;
            }
        }

        return false;
    }

    @Override
    public void add(int index, E object) {

        if (object instanceof ManagedObject) {
            
            ManagedObject managedObject = (ManagedObject) object;
            
            // An out-of-range index throws here, before retain, so an element that was never
            // stored is not retained.
            super.add(index, object);
            managedObject.retain();
        }
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> collection) {
        
        ArrayList<E> lists = new ArrayList<E>();

        Iterator iterator = collection.iterator();
        E object;

        while (iterator.hasNext()) {
            object = (E) iterator.next();

            if (object instanceof ManagedObject) {

                lists.add(object);
                ((ManagedObject) object).retain();
            }
        }

        // If no element was a ManagedObject, the list passed on is empty and the inherited addAll
        // returns false.
        return super.addAll(index, lists);
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        
        ArrayList<E> lists = new ArrayList<E>();

        Iterator iterator = collection.iterator();
        E object;

        while (iterator.hasNext()) {

            object = (E) iterator.next();

            if (object instanceof ManagedObject) {
                
                lists.add(object);
                ((ManagedObject) object).retain();
            }
        }

        return super.addAll(lists);
    }

    @Override
    public boolean remove(Object object) {
        
        if (object instanceof ManagedObject) {
            
            ManagedObject managedObject = (ManagedObject) object;
            
            // Removes the first equal element only. An object added twice was retained twice and
            // needs two removals to release both.
            if (super.remove(object)) {
                
                managedObject.release();
                return true;
            }
        }
        
        return false;
    }

    @Override
    public E remove(int index) {
        
        E object = super.remove(index);

        // A null result is returned untouched; a bad index already threw in the inherited remove.
        if (object != null && object instanceof ManagedObject) {
            
            ((ManagedObject) object).release();
        }
        
        return object;
    }

    @Override
    public void clear() {

        // Releases every element before the backing array is emptied, so an element whose count
        // reaches zero is destroyed while still in the list.
        Iterator iterator = iterator();
        E object;

        while (iterator.hasNext()) {
            object = (E) iterator.next();
            if (object instanceof ManagedObject) {
                ((ManagedObject) object).release();
            }
        }

        super.clear();
    }

    @Override
    public boolean removeAll(Collection<?> collection) {

        ArrayList<E> lists = new ArrayList<E>();

        Iterator iterator = iterator();
        E object;

        while (iterator.hasNext()) {

            object = (E) iterator.next();

            // Releases each occurrence in this list that the collection contains; the inherited
            // removeAll then drops all of them.
            if (object instanceof ManagedObject && collection.contains(object)) {
                lists.add(object);
                ((ManagedObject) object).release();
            }
        }

        return super.removeAll(lists);
    }

    /*
     * self limit range methods
     */

    @Override
    protected void removeRange(int fromIndex, int toIndex) {

        // Logs an error and removes nothing, so no element is released this way.
        android.util.Log.e(TAG, "ManangedObject removeRange NOT SUPPORTED!");
    }
}
