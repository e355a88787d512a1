/*
 * Pairs a connection type id with a description, which toString returns.
 */
package cz.syvonex.avedroid.models.reading;

public class ConnectionType
{
    public int id;
    public String description;

    @Override
    public String toString()
    {
        return this.description;
    }
}
