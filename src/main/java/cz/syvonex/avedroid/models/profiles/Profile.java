/*
 * Describes one profile by id, name, description, region, and creation and modification times,
 * with a connection type code and its description.
 */
package cz.syvonex.avedroid.models.profiles;

import cz.syvonex.avedroid.models.base.SelectableObject;

import java.util.Date;

public class Profile extends SelectableObject
{
    public int id;
    public String name;
    public String description;
    public Date created;
    public Date modified;
    public int regionId;
    public String connectionType;
    public String connectionTypeDescription;
}
