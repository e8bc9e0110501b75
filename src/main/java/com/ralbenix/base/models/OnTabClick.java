/*
 * Callback through which a tab list reports the position of a tapped row.
 */
package com.ralbenix.base.models;

public interface OnTabClick 
{
    public void onTabClicked(int position);
}
