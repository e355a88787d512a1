/*
 * Bundles everything one data export needs in final fields: file and template names, the places,
 * profiles and date range, a device group name, an export type code and two flags. The constructor
 * only stores its arguments, and the getters return them unchanged. No value is checked, defaulted
 * or copied here.
 */
package cz.syvonex.avedroid.services;

import cz.syvonex.avedroid.models.devices.Place;
import cz.syvonex.avedroid.models.profiles.Profile;

import java.util.ArrayList;
import java.util.Date;

public class ExportParameters {
    private final String filename;
    /**
     * The lists are held as the caller passed them, so later changes to those lists show through
     * getPlaces and getProfiles.
     */
    private final ArrayList<Place> places;
    private final ArrayList<Profile> profiles;
    private final int exportType;
    private final boolean truncateData;
    private final boolean withDaylightSavingTime;
    private final Date dateFrom;
    private final Date dateTo;
    private final String deviceGroupName;
    private final String templateFileName;

    /**
     * Arguments are assigned in order, with groupName stored as deviceGroupName. Nulls pass
     * straight through to the getters.
     */
    public ExportParameters(String filename
            , ArrayList<Place> places
            , ArrayList<Profile> profiles
            , int exportType
            , boolean truncateData
            , boolean withDaylightSavingTime
            ,  Date dateFrom
            ,  Date dateTo
            , String groupName
            , String templateFileName) {

        this.filename = filename;
        this.places = places;
        this.profiles = profiles;
        this.exportType = exportType;
        this.truncateData = truncateData;
        this.withDaylightSavingTime = withDaylightSavingTime;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.deviceGroupName = groupName;
        this.templateFileName = templateFileName;
    }

    public String getFilename() {
        return filename;
    }

    public ArrayList<Place> getPlaces() {
        return places;
    }

    public ArrayList<Profile> getProfiles() {
        return profiles;
    }

    public int getExportType() {
        return exportType;
    }

    public boolean isTruncateData() {
        return truncateData;
    }

    public boolean isWithDaylightSavingTime() {
        return withDaylightSavingTime;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public String getDeviceGroupName() {
        return deviceGroupName;
    }

    public String getTemplateFileName() {
        return templateFileName;
    }

}
