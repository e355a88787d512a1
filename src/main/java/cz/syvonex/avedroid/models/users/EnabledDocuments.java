/*
 * Per-document on/off flags read as plain booleans; every flag starts false except the balance
 * one.
 */
package cz.syvonex.avedroid.models.users;

public class EnabledDocuments {
    public boolean isConnectedUsersDocumentEnabled;

    public boolean isAlarmsDocumentEnabled;

    public boolean isDataPumpsDocumentEnabled;

    public boolean isSystemEventsDocumentEnabled;

    public boolean isExportsDocumentEnabled;

    public boolean isDataImportDocumentEnabled;

    public boolean isDeviceDriverDocumentEnabled;

    public boolean isDataCheckDocumentEnabled;

    public boolean isSchedulersDocumentEnabled;

    public boolean isCallStatisticDocumentEnabled;

    public boolean isUsersDocumentEnabled;

    public boolean isDeviceRequestDocumentEnabled;

    public boolean isConsumptionPlacesDocumentEnabled;

    public boolean isSourceDataDocumentEnabled;

    public boolean isDiagnosticDocumentEnabled;

    public boolean isProfilesDocumentEnabled;

    /**
     * The only flag initialised to true, so balance stays enabled unless something sets it to
     * false.
     */
    public boolean isBalanceDocumentEnabled = true;
}
