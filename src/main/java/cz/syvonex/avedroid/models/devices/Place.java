/*
 * Data for one metering place. It holds the place, payer and customer details, plus device
 * identity and reading categories. It also has validation state, last data time and read request
 * status, location details, and device flags such as gas composition and battery. Selection state
 * is inherited from SelectableObject. toString chooses a display label, and getReadStatus maps the
 * raw read request code to a ReadStatus.
 */
package cz.syvonex.avedroid.models.devices;

import android.text.TextUtils;

import cz.syvonex.avedroid.models.base.SelectableObject;
import cz.syvonex.avedroid.models.reading.ReadStatus;

import java.util.Date;

public class Place extends SelectableObject{

    public int Id;
    /**
     * PlaceId is a text identifier separate from the numeric Id. It and PlaceName start as ""
     * rather than null, so toString returns "" unless deserialization sets a null.
     */
    public String PlaceId = "";
    public String PlaceName = "";
    public String PlaceStreet;
    public String PlaceCity;
    public String PlaceZipCode;

    public String PayerId;
    public String PayerName;
    public String PayerStreet;
    public String PayerCity;
    public String PayerZipCode;

    public String CustomerId;
    public String CustomerName;

    public String DeviceType;
    public String IdentificationNumber;
    public String DeviceSerialNumber;
    public String PurchaseCategory;
    public String ReadingCategory;
    public String ValidatedTill;
    public Date LastData;
    public String ReadDescription;
    public boolean Terminated;
    public boolean IsDataValidated;
    public boolean HasTimeWindows;
    public int ReadRequestStatus;

    public String Note;
    public String ValidatedBy;
    public String ValidationNote;
    public String Gps;
    public String Region;
    public int RegionId;
    public String Group;
    public String Workplace;
    public String Eic;
    public String DeviceLocation;

    public double ConvertCoefficient;
    public boolean HasGasComposition;
    public String ConnectionMethod;
    public String Dealer;
    public boolean HasBattery;
    public double BatteryCapacity;
    public double BatteryVoltage;
    public int Device;

    /**
     * Uses PlaceName, and falls back to PlaceId when the name is null or empty.
     */
    @Override
    public String toString() {
        return TextUtils.isEmpty(PlaceName) ? PlaceId : PlaceName;
    }

    /**
     * Converts the stored integer on each call, so changing ReadRequestStatus changes the result
     * at once.
     */
    public ReadStatus getReadStatus() {
        return ReadStatus.fromValue(ReadRequestStatus);
    }
}
