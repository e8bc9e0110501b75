/*
 * Keeps rows, keyed by id, in a table of sections for display, with one selected row held in
 * LiveData. Rows that compare equal between sections share a section, sections are ordered by
 * their first rows, and rows inside a section follow the within-section comparison; subclasses
 * supply both comparisons. The table is built lazily from innerMap or rebuilt by setTableData, and
 * every lookup from a row to its position relies on that sorted order.
 */
package com.ralbenix.base.receipts.ViewModel;

import androidx.core.util.Pair;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ralbenix.base.models.LiveTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public abstract class TableViewModel<IdType, RowType> extends ViewModel {
    /**
     * Created lazily by getLiveTable or by setTableData; later calls to setTableData replace its
     * contents rather than the object.
     */
    protected LiveTable<RowType> innerLiveTable;
    protected HashMap<IdType, RowType> innerMap;
    protected MutableLiveData<RowType> selectedRow = new MutableLiveData<RowType>();

    public HashMap<IdType, RowType> getInnerMap() {
        if (innerMap != null) {
            return innerMap;
        }
        // Starts as an empty map, so getLiveTable on a fresh view model yields a table with no
        // sections.
        innerMap = new HashMap<>();
        return innerMap;
    }

    public LiveTable<RowType> getLiveTable() {
        if (innerLiveTable != null) {
            return innerLiveTable;
        }
        ArrayList<ArrayList<RowType>> newTable = sortedTableFromMap(getInnerMap());
        innerLiveTable = new LiveTable<>(newTable);
        return innerLiveTable;
    }

    public ArrayList<ArrayList<RowType>> getInnerTable() {
        return getLiveTable().getTable();
    }

    public Pair<Integer, Integer> getSectionAndRowIndexForRow(RowType row) {
        int section = sectionIndexForRowInTable(row, getInnerTable());
        if (section < 0) return null;
        ArrayList<RowType> rowsInSection = getInnerTable().get(section);
        int rowIndex = indexForRowInSection(row, rowsInSection);
        // Binary search only finds a row that compares equal within the section; the identity
        // check returns null when that slot holds a different object that compares equal, such as
        // a copy of the row.
        if (rowIndex < 0 || rowsInSection.get(rowIndex) != row) return null;
        return new Pair<Integer, Integer>(section, rowIndex);
    }

    public MutableLiveData<RowType> getSelectedRow() {
        return selectedRow;
    }

    public Pair<Integer, Integer> getSectionAndRowForSelectedRow() {
        RowType row = getSelectedRow().getValue();
        if (row == null) return null;
        return getSectionAndRowIndexForRow(row);
    }

    public void setTableData(HashMap<IdType, RowType> newMap) {
        ArrayList<ArrayList<RowType>> newTable = sortedTableFromMap(newMap);
        if (innerLiveTable != null) {
            innerLiveTable.replaceTable(newTable);
        } else {
            innerLiveTable = new LiveTable<RowType>(newTable);
        }
    }

    public void setSelectedRow(RowType row) {
        selectedRow.setValue(row);
    }

    public void setSelectedRow(int section, int row) {
        // Throws IndexOutOfBoundsException if either index is out of range for the current table.
        selectedRow.setValue(getInnerTable().get(section).get(row));
    }

    public void setSelectedRowbyId(IdType idType) {
        selectedRow.setValue(getInnerMap().get(idType));
    }

    public void setSelectedRowLiveData(MutableLiveData<RowType> selectedRow) {
        // Swaps in another LiveData object; observers of the previous one get no later values set
        // through this view model.
        this.selectedRow = selectedRow;
    }

    private ArrayList<ArrayList<RowType>> sortedTableFromMap(HashMap<IdType, RowType> listMap) {
        ArrayList<ArrayList<RowType>> newTable = new ArrayList<>();
        sortMapIntoTable(newTable, listMap);
        return newTable;
    }

    private void sortMapIntoTable(ArrayList<ArrayList<RowType>> listTable, HashMap<IdType, RowType> listMap) {
        // Keys come in HashMap order, so each row is placed by insertion into an already sorted
        // table rather than by sorting afterwards.
        for (IdType key : listMap.keySet()) {
            RowType row = listMap.get(key);
            int section = sectionIndexForRowInTable(row, listTable);
            if (section >= 0) {
                ArrayList<RowType> rowsInSection = listTable.get(section);
                int rowIndex = indexForRowInSection(row, rowsInSection);
                if (rowIndex >= 0) {
                    // An equal row is already there; inserting at the found index puts the new row
                    // beside it, so duplicates are kept.
                    rowsInSection.add(rowIndex, row);
                } else {
                    // binarySearch returns minus the insertion point minus one, so a result of -3
                    // gives index 2.
                    rowsInSection.add(-rowIndex - 1, row);
                }
            } else {
                ArrayList<RowType> newSection = new ArrayList<>();
                newSection.add(row);
                // No section matched, so a new one-row section goes in at the insertion point,
                // keeping sections ordered by their first rows; a section is therefore never
                // empty.
                listTable.add((-section) - 1, newSection);
            }
        }
    }

    int sectionIndexForRowInTable(final RowType row, ArrayList<ArrayList<RowType>> tableList) {
        // The row is wrapped in a one-element list so it can be searched against sections, which
        // the comparator compares by their first elements only.
        ArrayList<RowType> rowToFind = new ArrayList<>();
        rowToFind.add(row);
        return Collections.binarySearch(tableList, rowToFind, new Comparator<ArrayList<RowType>>() {
            @Override
            public int compare(ArrayList<RowType> row1, ArrayList<RowType> row2) {
                return compareRowsBetweenSections(row1.get(0), row2.get(0));
            }
        });
    }

    int indexForRowInSection(final RowType row, ArrayList<RowType> sectionList) {
        return Collections.binarySearch(sectionList, row, new Comparator<RowType>() {
            @Override
            public int compare(RowType row1, RowType row2) {
                return compareRowsWithinSection(row1, row2);
            }
        });
    }

    protected abstract int compareRowsBetweenSections(RowType row1, RowType row2);

    protected abstract int compareRowsWithinSection(RowType row1, RowType row2);
}
