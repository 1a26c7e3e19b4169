/*
 * Evaluates arithmetic formula strings such as "((A*256)+B)/4" to a Double. Each evaluate call
 * parses the expression into a new FormulaNode tree, whose leaves take numbers or values from this
 * evaluator's variable map, then folds the tree bottom-up through applyOperator. Variables must be
 * set before evaluate is called. The operator table is static and shared by every instance, and
 * the first instance constructed builds it.
 */
package org.dordara.obd.formula;

import java.util.HashMap;

public class FormulaEvaluator {

	/**
	 * Ten binary operators with precedence | 0, ^ 2, & 4, shifts 6, + and - 8, * / % 10, where
	 * higher binds tighter; FormulaNode matches symbols in this array order.
	 */
	protected static FormulaOperator[] operators = null;
	private FormulaNode root = null;
	private String expression = null;
	private HashMap <String, Double>variables = new HashMap <String, Double>();

	public FormulaEvaluator() {
		ensureInitialized();
	}

	public FormulaEvaluator(String expression) {
		ensureInitialized();
		setExpression(expression);
	}

	private void ensureInitialized() {
		if (FormulaEvaluator.operators == null) {
			initOperators();
		}
	}

	private void initOperators() {
		FormulaEvaluator.operators = new FormulaOperator[10];
		FormulaEvaluator.operators[0] = new FormulaOperator(this, "|", 2, 0);
		FormulaEvaluator.operators[1] = new FormulaOperator(this, "^", 2, 2);
		FormulaEvaluator.operators[2] = new FormulaOperator(this, "&", 2, 4);
		FormulaEvaluator.operators[3] = new FormulaOperator(this, ">>", 2, 6);
		FormulaEvaluator.operators[4] = new FormulaOperator(this, "<<", 2, 6);
		FormulaEvaluator.operators[5] = new FormulaOperator(this, "+", 2, 8);
		FormulaEvaluator.operators[6] = new FormulaOperator(this, "-", 2, 8);
		FormulaEvaluator.operators[7] = new FormulaOperator(this, "*", 2, 10);
		FormulaEvaluator.operators[8] = new FormulaOperator(this, "/", 2, 10);
		FormulaEvaluator.operators[9] = new FormulaOperator(this, "%", 2, 10);
	}

	/**
	 * Leaves keep the value set during parsing; operator nodes compute from their children and
	 * store the result in the node before returning it.
	 */
	private static Double evaluateNode(FormulaNode node) {
		if (node.hasOperator() && node.hasChildren()) {
			if (node.getOperator().getArity() == 1) {
				node.setValue(applyOperator(node.getOperator(), evaluateNode(node.getLeft()), null));
			} else if (node.getOperator().getArity() == 2) {
				node.setValue(applyOperator(node.getOperator(), evaluateNode(node.getLeft()),
						evaluateNode(node.getRight())));
			}
		}
		return node.getValue();
	}

	/**
	 * Arithmetic runs in double, so dividing by zero gives Infinity or NaN rather than an
	 * exception; a null operand throws NullPointerException on unboxing, and an unmatched symbol
	 * returns null.
	 */
	private static Double applyOperator(FormulaOperator op, Double left, Double right) {
		String symbol = op.getSymbol();
		Double result = null;
		if ("+".equals(symbol)) {
			result = left + right;
		} else if ("-".equals(symbol)) {
			result = left - right;
		} else if ("*".equals(symbol)) {
			result = left * right;
		} else if ("/".equals(symbol)) {
			result = left / right;
		} else if ("%".equals(symbol)) {
			result = left % right;
		} else if ("|".equals(symbol)) {
			// Bitwise operators work on the integer values of the operands
			result = (double) (left.longValue() | right.longValue());
		} else if ("&".equals(symbol)) {
			result = (double) (left.longValue() & right.longValue());
		} else if ("^".equals(symbol)) {
			result = (double) (left.longValue() ^ right.longValue());
		} else if ("<<".equals(symbol)) {
			// The shift count is the right operand's integer value.
			result = (double) (left.longValue() <<  right.intValue());
		} else if (">>".equals(symbol)) {
			result = (double) (left.longValue() >>  right.intValue());
		}
		return result;
	}

	/**
	 * Text that is not a number is looked up as a variable name, so "A" yields its set value and
	 * compound text such as "A*256" yields null.
	 */
	final Double parseNumber(String s) {
		Double dValue;
		try {
			dValue = (s == null) ? null : Double.valueOf(s);

		} catch (Exception e) {
			dValue = getVariable(s);
		}
		return dValue;
	}

	/**
	 * Example: with A=26 and B=248, "((A*256)+B)/4" gives (6656+248)/4 = 1726.0. Any parse error
	 * or missing variable inside an operation is caught and gives null, as does a null expression.
	 */
	public Double evaluate() {
		Double ret = null;
		if (expression != null) {
			try {
				root = new FormulaNode(this, expression);
				ret = evaluateNode(root);
			} catch (Exception e) {
			}
		}
		return ret;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	/**
	 * Replaces any earlier value under the same name; names match case-sensitively, so "A" and "a"
	 * differ.
	 */
	public void setVariable(String name, double value) {
		variables.put(name, value);
	}

	public Double getVariable(String name) {
		return variables.get(name);
	}

	protected FormulaOperator[] getOperators() {
		return FormulaEvaluator.operators;
	}

}
