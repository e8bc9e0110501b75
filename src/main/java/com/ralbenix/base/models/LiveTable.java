/*
 * Observable two-level table, a list of sections that each hold a list of rows, built on LiveData.
 * Every edit goes through the current TableHolder: the holder changes innerTable in place, records
 * the action with its section and row indexes, and the same holder is posted again with setValue.
 * An observer calls applyChange on the posted holder to forward just that change to a
 * TableHolderChangeListener. The edit methods use setValue, so they must run on the main thread,
 * and each does nothing if no holder is set.
 */
package com.ralbenix.base.models;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;

public class LiveTable<T> extends LiveData<LiveTable<T>.TableHolder> {

    /**
     * The table is kept by reference, not copied.
     */
    public LiveTable(ArrayList<ArrayList<T>> table) {
        replaceTable(table);
    }

    public void replaceTable(ArrayList<ArrayList<T>> newTable) {
        // -1 for both indexes means no single row or section changed.
        setValue(new TableHolder(newTable, TableAction.ReplaceTable, -1, -1));
    }

    /**
     * sectionIndex must name an existing section. rowIndex follows ArrayList rules: adding accepts
     * 0 up to the section size, while replace and remove need an existing row.
     */
    public void addRow(T newRow, int sectionIndex, int rowIndex) {
        TableHolder currentTableHolder = getValue();
        if (currentTableHolder == null) {
            return;
        }

        currentTableHolder.addRow(newRow, sectionIndex, rowIndex);
        // Reposting the same holder is what notifies observers; LiveData dispatches on every
        // setValue, even for the same object.
        setValue(currentTableHolder);
    }

    public void replaceRow(T newRow, int sectionIndex, int rowIndex) {
        TableHolder currentTableHolder = getValue();
        if (currentTableHolder == null) {
            return;
        }

        currentTableHolder.replaceRow(newRow, sectionIndex, rowIndex);
        setValue(currentTableHolder);
    }

    public void removeRow(int sectionIndex, int rowIndex) {
        TableHolder currentTableHolder = getValue();
        if (currentTableHolder == null) {
            return;
        }

        currentTableHolder.removeRow(sectionIndex, rowIndex);
        setValue(currentTableHolder);
    }

    public void addSection(ArrayList<T> newSection, int sectionIndex) {
        TableHolder currentTableHolder = getValue();
        if (currentTableHolder == null) {
            return;
        }

        currentTableHolder.addSection(newSection, sectionIndex);
        setValue(currentTableHolder);
    }

    public void replaceSection(ArrayList<T> newSection, int sectionIndex) {
        TableHolder currentTableHolder = getValue();
        if (currentTableHolder == null) {
            return;
        }

        currentTableHolder.replaceSection(newSection, sectionIndex);
        setValue(currentTableHolder);
    }

    public void removeSection(int sectionIndex) {
        TableHolder currentTableHolder = getValue();
        if (currentTableHolder == null) {
            return;
        }

        currentTableHolder.removeSection(sectionIndex);
        setValue(currentTableHolder);
    }

    /**
     * Returns the live inner list; changes made through it reach no observer until something calls
     * setValue.
     */
    public ArrayList<ArrayList<T>> getTable() {
        TableHolder tableHolder = getValue();
        if (tableHolder == null) {
            return null;
        } else {
            return tableHolder.innerTable;
        }
    }

    /**
     * Each value matches one listener callback in applyChange.
     */
    public enum TableAction {
        ReplaceTable,
        AddRow,
        RemoveRow,
        ReplaceRow,
        AddSection,
        ReplaceSection,
        RemoveSection,
    }

    public interface TableHolderChangeListener<S> {
        void onReplaceTable(ArrayList<ArrayList<S>> table);
        void onAddRow(S row, int sectionIndex, int rowIndex);
        void onRemoveRow(int sectionIndex, int rowIndex);
        void onReplaceRow(S row, int sectionIndex, int rowIndex);
        void onAddSection(ArrayList<S> section, int sectionIndex);
        void onReplaceSection(ArrayList<S> section, int sectionIndex);
        void onRemoveSection(int sectionIndex);
    }

    public class TableHolder {
        public ArrayList<ArrayList<T>> innerTable;
        public TableAction currentAction;
        /**
         * Both indexes describe only the latest change. Section actions set only the section
         * index, and applyChange reads no row index for them.
         */
        int updatedSectionIndex;
        int updatedRowIndex;

        public TableHolder(ArrayList<ArrayList<T>> table, TableAction action, int sectionIndex, int rowIndex) {
            this.innerTable = table;
            this.currentAction = action;
            this.updatedSectionIndex = sectionIndex;
            this.updatedRowIndex = rowIndex;
        }

        void replaceTable(ArrayList<ArrayList<T>> newTable) {
            this.innerTable = newTable;
            this.updatedRowIndex = -1;
            this.updatedSectionIndex = -1;
            this.currentAction = TableAction.ReplaceTable;
        }

        /**
         * Inserts and shifts later rows down, e.g. adding at row 2 of a 5-row section leaves 6
         * rows, with the old row 2 now at 3.
         */
        void addRow(T newRow, int sectionIndex, int rowIndex) {
            this.innerTable.get(sectionIndex).add(rowIndex, newRow);
            this.updatedSectionIndex = sectionIndex;
            this.updatedRowIndex = rowIndex;
            this.currentAction = TableAction.AddRow;
        }

        void replaceRow(T newRow, int sectionIndex, int rowIndex) {
            this.innerTable.get(sectionIndex).set(rowIndex, newRow);
            this.updatedSectionIndex = sectionIndex;
            this.updatedRowIndex = rowIndex;
            this.currentAction = TableAction.ReplaceRow;
        }

        void removeRow(int sectionIndex, int rowIndex) {
            // With an int argument this removes by position, even when T is Integer.
            this.innerTable.get(sectionIndex).remove(rowIndex);
            this.updatedSectionIndex = sectionIndex;
            this.updatedRowIndex = rowIndex;
            this.currentAction = TableAction.RemoveRow;
        }

        /**
         * Inserts a whole section and shifts every later section's index up by one.
         */
        void addSection(ArrayList<T> newSection, int sectionIndex) {
            this.innerTable.add(sectionIndex, newSection);
            this.updatedSectionIndex = sectionIndex;
            this.currentAction = TableAction.AddSection;
        }

       void replaceSection(ArrayList<T> newSection, int sectionIndex) {
            this.innerTable.set(sectionIndex, newSection);
            this.updatedSectionIndex = sectionIndex;
            this.currentAction = TableAction.ReplaceSection;
        }

        void removeSection(int sectionIndex) {
            this.innerTable.remove(sectionIndex);
            this.updatedSectionIndex = sectionIndex;
            this.currentAction = TableAction.RemoveSection;
        }

        /**
         * Add and replace cases read the row or section back from innerTable at the recorded
         * indexes, so the listener gets what now sits there. Remove cases pass only indexes,
         * because the item is already gone.
         */
        public void applyChange(TableHolderChangeListener<T> changeListener) {
            switch (this.currentAction) {
                case ReplaceTable:
                    changeListener.onReplaceTable(this.innerTable);
                    break;
                case AddRow:
                    changeListener.onAddRow(
                            this.innerTable.get(this.updatedSectionIndex).get(this.updatedRowIndex),
                            this.updatedSectionIndex,
                            this.updatedRowIndex
                    );
                    break;
                case ReplaceRow:
                    changeListener.onReplaceRow(
                            this.innerTable.get(this.updatedSectionIndex).get(this.updatedRowIndex),
                            this.updatedSectionIndex,
                            this.updatedRowIndex
                    );
                    break;
                case RemoveRow:
                    changeListener.onRemoveRow(this.updatedSectionIndex, this.updatedRowIndex);
                    break;
                case AddSection:
                    changeListener.onAddSection(
                            this.innerTable.get(this.updatedSectionIndex),
                            this.updatedSectionIndex
                    );
                    break;
                case ReplaceSection:
                    changeListener.onReplaceSection(
                            this.innerTable.get(this.updatedSectionIndex),
                            this.updatedSectionIndex
                    );
                    break;
                case RemoveSection:
                    changeListener.onRemoveSection(this.updatedSectionIndex);
                    break;
                default:
                    break;
            }
        }

        /**
         * Substitutes an empty table when innerTable is null.
         */
        public ArrayList<ArrayList<T>> getInnerTable() {
            if (this.innerTable != null) {
                return this.innerTable;
            }
            this.innerTable = new ArrayList<>();
            return this.innerTable;
        }
    }
}
