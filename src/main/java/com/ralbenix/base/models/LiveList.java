/*
 * Observable list built on LiveData. Each change edits the list inside a single ListHolder,
 * records which action happened at which index, and posts that same holder again. observeList
 * turns each posted holder into one ChangeListener call. The mutators use setValue, so they must
 * run on the main thread.
 */
package com.ralbenix.base.models;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;

public class LiveList<T> extends LiveData<LiveList<T>.ListHolder> {

    public class ListHolder {
        private ArrayList<T> listData;
        public ListAction currentAction;
        /**
         * Index of the latest change; -1 after a whole-list replace.
         */
        int updatedIndex;

        public ListHolder(ArrayList<T> sList, ListAction action, int index) {
            this.listData = sList;
            this.currentAction = action;
            this.updatedIndex = index;
        }

        /**
         * Each mutation updates the list, the index and the action together, because applyChange
         * reads all three.
         */
        public void setItem(int index, T item) {
            this.listData.set(index, item);
            this.updatedIndex = index;
            this.currentAction = ListAction.replaceItem;
        }

        public void addItem(int index, T item) {
            getListData().add(index, item);
            this.updatedIndex = index;
            this.currentAction = ListAction.addItem;
        }

        public void removeItem(int index) {
            getListData().remove(index);
            this.updatedIndex = index;
            this.currentAction = ListAction.removeItem;
        }

        /**
         * Replace and add read the item back at the recorded index, so the listener gets what now
         * sits there.
         */
        public void applyChange(ChangeListener<T> listener) {
            switch (currentAction) {
                case replaceList:
                    listener.onReplaceList(listData);
                    break;
                case replaceItem:
                    listener.onReplaceItem(this.updatedIndex, listData.get(updatedIndex));
                    break;
                case addItem:
                    listener.onAddItem(this.updatedIndex, listData.get(updatedIndex));
                    break;
                case removeItem:
                    listener.onRemoveItem(this.updatedIndex);
            }
        }

        /**
         * Swaps a null list for an empty one, so a holder never returns null.
         */
        public ArrayList<T> getListData() {
            if(this.listData != null)
                return this.listData;
            this.listData = new ArrayList<>();
            return this.listData;
        }
    }

    public LiveList(ArrayList<T> theList) {
        replaceList(theList);
    }

    public LiveList() {
        replaceList(new ArrayList<T>());
    }

    /**
     * Returns null only when no holder is set; both constructors set one.
     */
    public ArrayList<T> getList() {
        ListHolder theHolder = getValue();
        if (theHolder == null) {
            return null;
        } else {
            return theHolder.getListData();
        }
    }

    public void replaceList(ArrayList<T> newList) {
        // Keeps the caller's list by reference, so later edits to that list show here too.
        setValue(new ListHolder(newList, ListAction.replaceList, -1));
    }

    public void replaceItem(int index, T newItem) {
        ListHolder holder = getValue();
        if(holder == null) {
            return;
        }
        holder.setItem(index, newItem);
        // Posting the same holder still notifies observers, since LiveData dispatches on every
        // setValue.
        setValue(holder);
    }

    public void addItem(int index, T newItem) {
        ListHolder holder = getValue();
        if(holder == null) {
            return;
        }
        holder.addItem(index, newItem);
        setValue(holder);
    }

    public void addItem(T newItem) {
        // Appends at the end, e.g. a 3-item list gets the new item at index 3.
        this.addItem(this.listLength(), newItem);
    }

    public void removeItem(int index) {
        ListHolder holder = getValue();
        if(holder == null) {
            return;
        }
        holder.removeItem(index);
        setValue(holder);
    }

    public int listLength() {
        ArrayList<T> theList = getList();
        if(theList == null) {
            // -1 means no holder is set, which keeps it apart from a real size of 0.
            return -1;
        }
        return theList.size();
    }

    public T getItem(int index) {
        return this.getList().get(index);
    }

    public enum ListAction {
        replaceList,
        replaceItem,
        addItem,
        removeItem
    }

    public interface ChangeListener<S> {
        void onReplaceList(ArrayList<S> list);
        void onReplaceItem(int index, S item);
        void onAddItem(int index, S item);
        void onRemoveItem(int index);
    }

    public void observeList(LifecycleOwner owner, final LiveList.ChangeListener<T> listener) {
        ListHolder holder = getValue();
        if(holder != null) {
            // Marked as a full replace because LiveData hands a new observer the current value at
            // once; that observer then rebuilds from the whole list instead of replaying the last
            // single change.
            holder.currentAction = ListAction.replaceList;
        }
        observe(owner, new Observer<ListHolder>() {
            @Override
            public void onChanged(ListHolder changeHolder) {
                changeHolder.applyChange(listener);
            }
        });
    }
}
