/*
 * STAND-IN: part of the plain stand-in for the metering data server (see AveServer). The balance
 * of the dashboard, computed from data key "balanceAreas" (main devices, each with its region, an
 * hourly rate and its area items; every item lists the devices it feeds, each with an hourly rate)
 * and "balanceVariables" (FieldName -> "factor" applied to the rates and "summed": true when the
 * values add up over the hours, false for an hourly average). A value is rate x factor x hours from
 * dateFrom to dateTo (whole hours when truncateData), or rate x factor for an average.
 * withDaylightSavingTime and dataType are taken and play no part.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class BalanceApi {

    private BalanceApi() {
    }

    static void register(AveServer server) {
        // GET ?sessionId&dateFrom&dateTo&regionId&dealerId&truncateData&withDaylightSavingTime&fieldName&dataType&mainDeviceGuidFilter
        server.route("/api/getMyDashboard.rails", BalanceApi::balance);
        // GET, the same parameters: the same balance as an Excel workbook
        server.route("/api/exportDashboard.rails", r -> workbook(balance(r)));
        // POST sessionId&regionId (-1 = all regions)
        server.route("/api/getMainDevicesForDashboard.rails", r -> {
            ObjectNode reply = server.mapper().createObjectNode();
            ArrayNode items = reply.putArray("Items");
            for (ObjectNode area : areas(server, r.intParam("regionId", -1), ""))
                items.addObject()
                        .put("MainDeviceGuid", AveServer.text(area.get("MainDeviceGuid")))
                        .put("Name", AveServer.text(area.get("Name")));
            reply.put("Count", items.size());
            return reply;
        });
    }

    private static ObjectNode balance(Request r) {
        AveServer server = r.server();
        JsonNode variable = server.data().path("balanceVariables").get(r.param("fieldName", ""));
        Date from = r.dateParam("dateFrom");
        Date to = r.dateParam("dateTo");
        if (variable == null)
            throw new IllegalArgumentException("Unknown variable: " + r.param("fieldName"));
        if (from == null || to == null)
            throw new IllegalArgumentException("dateFrom and dateTo are required.");
        double hours = Math.max(0, to.getTime() - from.getTime()) / 3600000.0;
        if (r.boolParam("truncateData"))
            hours = Math.floor(hours);
        double factor = variable.path("factor").asDouble(1) * (variable.path("summed").asBoolean(true) ? hours : 1);
        String dealer = dealerCode(server, r.intParam("dealerId", -1));

        ArrayNode areas = server.mapper().createArrayNode();
        Set<String> itemNames = new LinkedHashSet<>();
        double mainTotal = 0;
        double subTotal = 0;
        for (ObjectNode area : areas(server, r.intParam("regionId", -1), r.param("mainDeviceGuidFilter", ""))) {
            double main = area.path("Rate").asDouble() * factor;
            double areaSub = 0;
            ArrayNode items = server.mapper().createArrayNode();
            for (JsonNode item : area.path("AreaItems")) {
                ArrayNode devices = server.mapper().createArrayNode();
                double sub = 0;
                for (JsonNode device : item.path("Items")) {
                    if (dealer != null && !dealer.equals(AveServer.text(device.get("DealerIdentification"))))
                        continue;
                    double value = device.path("Rate").asDouble() * factor;
                    devices.add(device(server, device, AveServer.text(device.get("PlaceGuid")), value));
                    sub += value;
                }
                String name = AveServer.text(item.get("Name"));
                itemNames.add(name);
                ObjectNode out = items.addObject();
                out.put("Name", name);
                out.put("SubTotal", round(sub));
                out.put("SubTotalPercentage", percent(sub, main));
                out.put("SubTotalPercentageTitle", name);
                out.set("Items", devices);
                areaSub += sub;
            }
            int regionId = area.path("RegionId").asInt();
            ObjectNode region = server.find("regions", "Id", String.valueOf(regionId));
            ObjectNode out = areas.addObject();
            out.put("RegionId", regionId);
            out.put("RegionName", region != null ? AveServer.text(region.get("Name")) : "");
            out.put("AreaBalance", round(main - areaSub));
            out.put("AreaBalancePercentage", percent(main - areaSub, main));
            out.put("AreaBalancePercentageTitle", "BALANCE");
            out.set("AreaItems", items);
            out.set("MainDevice", device(server, area, AveServer.text(area.get("MainDeviceGuid")), main));
            mainTotal += main;
            subTotal += areaSub;
        }

        ObjectNode reply = server.mapper().createObjectNode();
        reply.put("Count", areas.size());
        reply.put("MainDeviceTotal", round(mainTotal));
        reply.put("BalanceTotal", round(mainTotal - subTotal));
        reply.put("BalanceTotalPercentage", percent(mainTotal - subTotal, mainTotal));
        reply.put("SubAreaTotalTitle", "TOTAL " + String.join("+", itemNames));
        reply.put("SubAreaTotal", round(subTotal));
        reply.put("SubAreaTotalPercentage", percent(subTotal, mainTotal));
        reply.set("DashboardAreas", areas);
        return reply;
    }

    /** The main devices of the region (-1 = all), only the one with the GUID unless it is "". */
    private static List<ObjectNode> areas(AveServer server, int regionId, String mainDeviceGuid) {
        List<ObjectNode> areas = new ArrayList<>();
        for (ObjectNode area : server.list("balanceAreas"))
            if ((regionId == -1 || area.path("RegionId").asInt() == regionId)
                    && (mainDeviceGuid.isEmpty() || AveServer.text(area.get("MainDeviceGuid")).equals(mainDeviceGuid)))
                areas.add(area);
        return areas;
    }

    /** The identification code of the dealer with the id; null for -1 (all dealers). */
    private static String dealerCode(AveServer server, int dealerId) {
        if (dealerId == -1)
            return null;
        ObjectNode dealer = server.find("dealers", "id", String.valueOf(dealerId));
        if (dealer == null)
            throw new IllegalArgumentException("No such dealer: " + dealerId);
        return AveServer.text(dealer.get("identificationCode"));
    }

    private static ObjectNode device(AveServer server, JsonNode source, String placeGuid, double value) {
        ObjectNode device = server.mapper().createObjectNode();
        device.put("Name", AveServer.text(source.get("Name")));
        device.put("PlaceGuid", placeGuid);
        device.put("DealerIdentification", AveServer.text(source.get("DealerIdentification")));
        device.put("ConnectionMethod", source.path("ConnectionMethod").asInt());
        device.put("Value", round(value));
        device.put("ReadStatus", source.path("ReadStatus").asInt());
        return device;
    }

    private static double percent(double part, double whole) {
        return whole == 0 ? 0 : round(part / whole * 100);
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** A one-sheet workbook (Office Open XML) listing the balance row by row. */
    private static byte[] workbook(ObjectNode balance) throws IOException {
        StringBuilder rows = new StringBuilder();
        row(rows, "Main device", "Item", "Device", "Value", "Percentage");
        for (JsonNode area : balance.get("DashboardAreas")) {
            String name = AveServer.text(area.path("MainDevice").get("Name"));
            row(rows, name, "", "", area.path("MainDevice").path("Value").asDouble(), "");
            for (JsonNode item : area.get("AreaItems")) {
                row(rows, name, AveServer.text(item.get("Name")), "", item.path("SubTotal").asDouble(), item.path("SubTotalPercentage").asDouble());
                for (JsonNode device : item.get("Items"))
                    row(rows, name, AveServer.text(item.get("Name")), AveServer.text(device.get("Name")), device.path("Value").asDouble(), "");
            }
            row(rows, name, "BALANCE", "", area.path("AreaBalance").asDouble(), area.path("AreaBalancePercentage").asDouble());
        }
        row(rows, "TOTAL", "", "", balance.path("MainDeviceTotal").asDouble(), "");
        row(rows, "TOTAL", AveServer.text(balance.get("SubAreaTotalTitle")), "", balance.path("SubAreaTotal").asDouble(), balance.path("SubAreaTotalPercentage").asDouble());
        row(rows, "TOTAL", "BALANCE", "", balance.path("BalanceTotal").asDouble(), balance.path("BalanceTotalPercentage").asDouble());

        String main = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
        String rels = "http://schemas.openxmlformats.org/package/2006/relationships";
        String docRels = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            part(zip, "[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/>"
                    + "<Override PartName=\"/xl/workbook.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml\"/>"
                    + "<Override PartName=\"/xl/worksheets/sheet1.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml\"/></Types>");
            part(zip, "_rels/.rels", "<Relationships xmlns=\"" + rels + "\"><Relationship Id=\"rId1\" Type=\""
                    + docRels + "/officeDocument\" Target=\"xl/workbook.xml\"/></Relationships>");
            part(zip, "xl/workbook.xml", "<workbook xmlns=\"" + main + "\" xmlns:r=\"" + docRels + "\">"
                    + "<sheets><sheet name=\"Balance\" sheetId=\"1\" r:id=\"rId1\"/></sheets></workbook>");
            part(zip, "xl/_rels/workbook.xml.rels", "<Relationships xmlns=\"" + rels + "\"><Relationship Id=\"rId1\" Type=\""
                    + docRels + "/worksheet\" Target=\"worksheets/sheet1.xml\"/></Relationships>");
            part(zip, "xl/worksheets/sheet1.xml", "<worksheet xmlns=\"" + main + "\"><sheetData>" + rows + "</sheetData></worksheet>");
        }
        return bytes.toByteArray();
    }

    private static void row(StringBuilder rows, Object... cells) {
        rows.append("<row>");
        for (Object cell : cells) {
            if (cell instanceof Double)
                rows.append("<c><v>").append(cell).append("</v></c>");
            else
                rows.append("<c t=\"inlineStr\"><is><t>").append(cell.toString().replace("&", "&amp;").replace("<", "&lt;"))
                        .append("</t></is></c>");
        }
        rows.append("</row>");
    }

    private static void part(ZipOutputStream zip, String name, String xml) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" + xml).getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }
}
