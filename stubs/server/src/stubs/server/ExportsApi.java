/*
 * STAND-IN: part of the plain stand-in for the metering data server (see AveServer). The export
 * schedulers (data key "exportSchedulers", objects with the fields of the app's ExportScheduler
 * model) and the files they made (data key "exportFiles": the fields of the app's ExportFile
 * model plus ExportSchedulerId and the file's text as Content). Running a scheduler makes a new
 * file at once.
 */
package stubs.server;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class ExportsApi {

    private ExportsApi() {
    }

    static void register(AveServer server) {
        // POST sessionId&start&limit&filter&dir&sort
        server.route("/api/getExportSchedulers.rails", r -> server.page(r, server.list("exportSchedulers")));
        // POST sessionId&exportSchedulerId
        server.route("/api/runExportScheduler.rails", ExportsApi::run);
        // POST sessionId&exportSchedulerId&start&limit&filter&dir&sort
        server.route("/api/getExportFileList.rails", r -> server.page(r, files(server, r.param("exportSchedulerId", ""))));
        // GET ?sessionId&exportSchedulerId&fileName: the file's content
        server.route("/api/downloadExportFile.rails", r -> {
            ObjectNode file = file(server, r.param("exportSchedulerId", ""), r.param("fileName", ""));
            if (file == null)
                throw new IllegalArgumentException("No such export file.");
            return AveServer.text(file.get("Content")).getBytes(StandardCharsets.UTF_8);
        });
    }

    /** The scheduler's files as the app's model has them (copies without ExportSchedulerId and Content). */
    private static List<ObjectNode> files(AveServer server, String schedulerId) {
        List<ObjectNode> files = new ArrayList<>();
        for (ObjectNode file : server.list("exportFiles")) {
            if (!AveServer.text(file.get("ExportSchedulerId")).equals(schedulerId))
                continue;
            ObjectNode copy = file.deepCopy();
            copy.remove("ExportSchedulerId");
            copy.remove("Content");
            files.add(copy);
        }
        return files;
    }

    private static ObjectNode file(AveServer server, String schedulerId, String name) {
        for (ObjectNode file : server.list("exportFiles"))
            if (AveServer.text(file.get("ExportSchedulerId")).equals(schedulerId)
                    && AveServer.text(file.get("Name")).equals(name))
                return file;
        return null;
    }

    private static Object run(Request r) {
        AveServer server = r.server();
        String id = r.param("exportSchedulerId", "");
        ObjectNode scheduler = server.find("exportSchedulers", "Id", id);
        if (scheduler == null)
            return AveServer.fail("Unknown export scheduler.");
        if (!scheduler.path("Enabled").asBoolean())
            return AveServer.fail("The export scheduler is disabled.");

        Date now = new Date();
        String type = "csv";
        for (ObjectNode file : server.list("exportFiles"))
            if (AveServer.text(file.get("ExportSchedulerId")).equals(id))
                type = AveServer.text(file.get("Type"));
        String base = AveServer.text(scheduler.get("Name")) + " " + new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(now);
        String name = base + "." + type;
        for (int n = 2; file(server, id, name) != null; n++)
            name = base + " (" + n + ")." + type;
        String content = "Export;" + AveServer.text(scheduler.get("Name")) + "\nCreated;" + AveServer.formatDate(now) + "\n";

        ObjectNode file = server.array("exportFiles").addObject();
        file.put("ExportSchedulerId", scheduler.path("Id").asInt());
        file.put("Name", name);
        file.put("Type", type);
        file.put("Created", AveServer.formatDate(now));
        file.put("SizeInKb", (content.getBytes(StandardCharsets.UTF_8).length + 1023) / 1024);
        file.put("Content", content);
        scheduler.put("LastExecutionTime", AveServer.formatDate(now));
        return AveServer.ok();
    }
}
