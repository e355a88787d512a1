/*
 * One term of an expression: a field reference or a constant value, flagged by IsItConstant, with
 * a description and a single-character operation.
 */
package cz.syvonex.avedroid.models.devices;

public class ExpressionItem {

    public String FieldName;
    public String Guid;

    public double ConstantValue;
    public boolean IsItConstant;

    public String Description;

    public char Operation;

}
