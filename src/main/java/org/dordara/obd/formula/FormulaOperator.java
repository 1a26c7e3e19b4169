/*
 * Immutable description of one formula operator: its symbol, its number of operands and its
 * precedence, where a higher value binds tighter during parsing.
 */
package org.dordara.obd.formula;

public class FormulaOperator {
    final FormulaEvaluator evaluator;
    private String symbol;
    private int arity;
    /**
     * FormulaNode.parse compares this, and the lowest value at top level becomes the split point.
     */
    private int precedence;

    public FormulaOperator(FormulaEvaluator evaluator, String symbol, int arity, int precedence) {
        this.evaluator = evaluator;
        this.symbol = symbol;
        this.arity = arity;
        this.precedence = precedence;
    }

    public String getSymbol() {
        return this.symbol;
    }

    public int getArity() {
        return this.arity;
    }

    public int getPrecedence() {
        return this.precedence;
    }
}
