package mergetool.ui;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import mergetool.logic.entities.ConsistencyRule;

/**
 * Table model listing consistency rules: column 0 holds the rule's short description,
 * column 1 a check box that switches the rule itself on or off.
 */
public class TableValues extends AbstractTableModel {

	static final String[] columnNames = { "Rule", "Check" };

	Vector rules;

	public TableValues(Vector rules) {
		this.rules = rules;
	}

	public int getRowCount() {
		return rules.size();
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	public Class getColumnClass(int column) {
		// Boolean makes the table draw and edit column 1 as a check box.
		return column == 1 ? Boolean.class : String.class;
	}

	public boolean isCellEditable(int row, int column) {
		return column == 1;
	}

	public Object getValueAt(int row, int column) {
		ConsistencyRule rule = (ConsistencyRule) rules.get(row);
		if (column == 0)
			return rule.getShortDescription();
		return Boolean.valueOf(rule.isOn());
	}

	public void setValueAt(Object value, int row, int column) {
		if (column != 1)
			return;
		ConsistencyRule rule = (ConsistencyRule) rules.get(row);
		rule.setOn(((Boolean) value).booleanValue());
		fireTableCellUpdated(row, column);
	}
}
