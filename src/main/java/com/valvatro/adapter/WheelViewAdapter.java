package com.valvatro.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * The simplest adapter interface for wheel.
 */
public interface WheelViewAdapter {
    
    /**
     * Gets count of items
     * @return the count of wheel items
     */
    public int getItemsCount();
    
    /**
     * Get a View that displays the data at the specified position in the data set
     * @param index the item index
     * @param cachedView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the wheel item View 
     */
    public View getItem(int index, View cachedView, ViewGroup parent,String type);
    
    /**
     * Get a View that displays an empty wheel item placed before the first or after
     * the last wheel item.
     * @param cachedView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the empty item View
     */
    public View getEmptyItem(View cachedView, ViewGroup parent);
    
    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the observer to be registered
     */
    public void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * Unregister an observer that is called when changes happen to the data used by this adapter.
     * @param observer the observer to be unregistered
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
