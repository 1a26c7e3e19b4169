/*
 * One node of the parse tree for a formula string, built recursively by its constructor. Parsing
 * normalizes the text by removing spaces, stripping redundant outer brackets and putting a 0
 * before a leading sign. It then records the text's value as a number or variable and splits at
 * the top-level operator of lowest precedence into left and right child nodes. The evaluator
 * supplies both the operator table and the variable values, and later overwrites value on operator
 * nodes when it evaluates the tree.
 */
package org.dordara.obd.formula;

public class FormulaNode {

	/**
	 * Source of operators and variable lookups for this node and every child it creates.
	 */
	final FormulaEvaluator evaluator;
	public String expression = null;
	public FormulaOperator operator = null;
	public FormulaNode left = null;
	public FormulaNode right = null;
	public FormulaNode parent = null;
	public int depth = 0;
	/**
	 * Set during parse from the node's own text; null unless that text is a number or a known
	 * variable.
	 */
	public Double value = null;

	public FormulaNode(FormulaEvaluator evaluator, String expression) throws Exception {
		this.evaluator = evaluator;
		parse(null, expression, 0);
	}

	public FormulaNode(FormulaEvaluator evaluator, FormulaNode parent, String expression, int depth) throws Exception {
		this.evaluator = evaluator;
		parse(parent, expression, depth);
	}

	private FormulaOperator matchOperator(String subExpression, int pos) {
		FormulaOperator op = null;
		FormulaOperator[] ops = evaluator.getOperators();
		String exp = readToken(subExpression.substring(pos));
		for (int i = 0; i < ops.length; i++) {
			if (exp.startsWith(ops[i].getSymbol())) {
				op = ops[i];
				break;
			}
		}
		return op;
	}

	private void parse(FormulaNode parentNode, String expression, int depth) throws Exception {
		// Spaces go first so "( A )" still strips to "A"; prefixZero runs after stripping so
		// "(-40)" becomes "0-40".
		expression = stripOuterParens(removeSpaces(expression));
		expression = prefixZero(expression);

		int length = expression.length();
		int i = 0;
		if (bracketBalance(expression) != 0) {
			throw new Exception("Wrong number of brackets in [" + expression + "]");
		} else {
			// Set stuff up
			int index = 0;
			int insideBrackets = 0;
			this.parent = parentNode;

			this.expression = expression;
			this.value = evaluator.parseNumber(expression);
			this.depth = depth;

			// Parse out the operator		
			for (i = 0; i < length; i++) {
				if (expression.charAt(i) == '(') {
					insideBrackets++;
				} else if (expression.charAt(i) == ')') {
					insideBrackets--;
				} else if (insideBrackets == 0) {
					FormulaOperator op = matchOperator(this.expression, i);
					// Using >= lets a later operator of equal precedence replace an earlier one,
					// so the split is at the rightmost lowest-precedence operator and "A-B-C"
					// becomes (A-B)-C. In "((A*256)+B)/4" the split is at the /, since the + and *
					// sit inside brackets.
					if (op != null && (this.operator == null || this.operator.getPrecedence() >= op.getPrecedence())) {
						operator = op;
						index = i;
					}
				}
			}
			if (operator != null) {
				if (index == 0 && operator.getArity() == 1) {
					if (bracketBalance(expression.substring(operator.getSymbol().length())) != 0) {
						throw new Exception("Error during parsing... missing brackets in [" + expression + "]");
					} else {
						// Create a new left node.
						left = new FormulaNode(evaluator, this, expression.substring(operator.getSymbol().length()),
								this.depth + 1);
						right = null;
					}
				} else if (index > 0 && operator.getArity() == 2) {
					// Create a new left node.
					left = new FormulaNode(evaluator, this, expression.substring(0, index), this.depth + 1);
					// Create a new right node.
					right = new FormulaNode(evaluator, this, expression.substring(index + operator.getSymbol().length()),
							this.depth + 1);
				}
			}
		}
	}

	/**
	 * Cuts the text at the first character after the first that is not a lowercase letter or a
	 * digit nor a repeat of the first; the first character is always kept, so >> and << stay whole.
	 */
	private String readToken(String text) {
		int l = text.length();
		String ret = text;
		for (int i = 1; i < l; i++) {
			char ch = text.charAt(i);
			if ((ch > 'z' || ch < 'a') && (ch > '9' || ch < '0') && ch != text.charAt(0)) {
				ret = text.substring(0, i);
				break;
			}
		}
		return ret;
	}

	/**
	 * A ')' that comes before its '(' drives the count negative, and later '(' are then not
	 * counted; e.g. ")(" gives -1 rather than 0, and so does "A)+(B", the inside of "(A)+(B)".
	 */
	protected int bracketBalance(String expression) {
		int length = expression.length();
		int i = 0;
		int count = 0;
		for (i = 0; i < length; i++) {
			if (expression.charAt(i) == '(' && count >= 0) {
				count++;
			} else if (expression.charAt(i) == ')') {
				count--;
			}
		}
		return count;
	}

	protected void setValue(Double value) {
		this.value = value;
	}

	protected boolean hasChildren() {
		return (left != null || right != null);
	}

	/**
	 * The leading sign itself matches an operator at index 0, so any text starting with + or -
	 * gets the 0; e.g. "-40" becomes "0-40", which parses as 0 minus 40.
	 */
	protected String prefixZero(String s) {
		String ret = s;
		if (s.startsWith("+") || s.startsWith("-")) {
			int length = s.length();
			boolean hasOperator = false;
			for (int i = 0; i < length; i++) {
				FormulaOperator op = matchOperator(ret, i);
				if (op != null) {
					hasOperator = true;
					break;
				}
			}
			if (hasOperator) {
				ret = "0" + ret;
			}
		}
		return ret;
	}

	protected boolean hasOperator() {
		return (operator != null);
	}

	/**
	 * Removes every ' ' character, working from the end; tabs and other whitespace stay.
	 */
	public String removeSpaces(String s) {
		char[] cs = new char[1];
		cs[0] = ' ';
		String ret = s;
		// Remove spaces
		for (int c = 0; c < cs.length; c++) {
			int i = ret.lastIndexOf(cs[c], ret.length());

			while (i != -1) {
				String sOne = ret.substring(0, i);
				String sTwo = ret.substring(i + 1);
				ret = sOne + sTwo;
				i = ret.lastIndexOf(cs[c], s.length());
			}
		} // end remove spaces

		return ret;
	}

	/**
	 * Strips again and again while the whole text is one bracketed group: "((A))" becomes "A", but
	 * "(A)+(B)" is kept because its inner text does not balance, and "()" is kept by the length
	 * check.
	 */
	public String stripOuterParens(String s) {
		String ret = s;

		if (s.length() > 2 && s.startsWith("(") && s.endsWith(")")
				&& bracketBalance(s.substring(1, s.length() - 1)) == 0) {
			ret = s.substring(1, s.length() - 1);
		}
		if (ret != s) {
			ret = stripOuterParens(ret);
		}
		return ret;
	}

	protected FormulaNode getLeft() {
		return left;
	}

	protected FormulaNode getRight() {
		return right;
	}

	protected FormulaOperator getOperator() {
		return operator;
	}

	protected Double getValue() {
		return value;
	}

}
