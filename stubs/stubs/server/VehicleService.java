// Stand-in for the app's EpaService and the Edmunds v1 API (part of the stand-in server, see StandInServer):
// both answer from the small vehicle data file vehicles.json beside this file, looked up by the request's
// values: the EPA picker's years, makes, models, drive types, engines, transmissions, EPA id and mpg; the
// Edmunds VIN decoder (by the VIN's "squish": its characters 1-8 and 10-11), recalls, service bulletins and
// maintenance actions by model year id, for the api keys the file lists.
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import stubs.server.StandInServer.Reply;

public final class VehicleService {
    /** The EpaService list calls; call n filters on the first n query values of LEVELS and lists level n. */
    private static final List<String> EPA_CALLS = Arrays.asList("GetYears", "GetManufacturersForYear",
            "GetModelsForManufacturerAndYear", "GetDriveTypeForVehicle", "GetEngineForDriveType",
            "GetTransmissionsForEngine", "GetEpaId");
    /** Query name and the vehicle field it names. */
    private static final String[][] LEVELS = {{"year", "year"}, {"manufacturer", "make"}, {"model", "model"},
            {"driveType", "driveType"}, {"engine", "engine"}, {"transmission", "transmission"}};
    private static final String[] EPA_FIELDS = {"epaId", "year", "make", "model", "driveType", "engine",
            "transmission", "mpgCity", "mpgCombined", "mpgHighway"};
    /** styleHolder key and the vehicle field it comes from. */
    private static final String[][] STYLE_FIELDS = {{"id", "styleId"}, {"modelYearId", "modelYearId"},
            {"year", "year"}, {"makeName", "make"}, {"modelName", "model"}, {"trim", "trim"},
            {"engineSize", "engineSize"}, {"engineCylinder", "engineCylinder"}, {"engineCode", "engineCode"},
            {"transmissionType", "transmissionType"}, {"drivenWheels", "drivenWheels"}};

    private final List<?> apiKeys;
    private final List<Map<String, Object>> vehicles = new ArrayList<Map<String, Object>>();
    /** Per model year id: "recallHolder", "serviceBulletinHolder" and "actionHolder" lists. */
    private final Map<String, Object> modelYears;

    VehicleService(File data) throws IOException {
        Map<String, Object> root = Json.object(Json.parse(new String(Files.readAllBytes(data.toPath()),
                StandardCharsets.UTF_8)));
        apiKeys = Json.list(root.get("apiKeys"));
        for (Object vehicle : Json.list(root.get("vehicles"))) {
            vehicles.add(Json.object(vehicle));
        }
        modelYears = Json.object(root.get("modelYears"));
    }

    Reply epa(String call, Map<String, String> query) {
        if (call.equals("GetVehicleByEpaId")) {
            for (Map<String, Object> vehicle : vehicles) {
                if (String.valueOf(vehicle.get("epaId")).equals(query.get("epaId"))) {
                    Map<String, Object> reply = new LinkedHashMap<String, Object>();
                    for (String field : EPA_FIELDS) {
                        reply.put(field, vehicle.get(field));
                    }
                    return Reply.json(200, reply);
                }
            }
            return Reply.text(404, "");
        }
        int level = EPA_CALLS.indexOf(call);
        if (level < 0) {
            return Reply.text(404, "no such operation: " + call);
        }
        List<Map<String, Object>> matches = new ArrayList<Map<String, Object>>(vehicles);
        for (int i = 0; i < level; i++) {
            String wanted = query.get(LEVELS[i][0]);
            String field = LEVELS[i][1];
            if (wanted == null) {
                throw new IllegalArgumentException(LEVELS[i][0] + " is missing");
            }
            matches.removeIf(vehicle -> !wanted.equals(String.valueOf(vehicle.get(field))));
        }
        if (level == LEVELS.length) {
            // GetEpaId: the bare id, 0 when no vehicle has these values
            return Reply.text(200, matches.isEmpty() ? "0" : String.valueOf(matches.get(0).get("epaId")));
        }
        Set<String> values = new LinkedHashSet<String>();
        for (Map<String, Object> vehicle : matches) {
            values.add(String.valueOf(vehicle.get(LEVELS[level][1])));
        }
        return Reply.json(200, new ArrayList<Object>(values));
    }

    Reply edmunds(String path, Map<String, String> query) {
        if (!apiKeys.contains(query.get("api_key"))) {
            return error(403, "FORBIDDEN", "The api_key is not valid.");
        }
        if (!"json".equals(query.get("fmt"))) {
            return error(400, "BAD_REQUEST", "Only fmt=json is served.");
        }
        switch (path) {
            case "/v1/api/toolsrepository/vindecoder":
                return decodeVin(String.valueOf(query.get("vin")).trim().toUpperCase(Locale.US));
            case "/v1/api/maintenance/recallrepository/findbymodelyearid":
                return byModelYear("recallHolder", query.get("modelyearid"));
            case "/v1/api/maintenance/servicebulletinrepository/findbymodelyearid":
                return byModelYear("serviceBulletinHolder", query.get("modelyearid"));
            case "/v1/api/maintenance/actionrepository/findbymodelyearid":
                return byModelYear("actionHolder", query.get("modelyearid"));
            default:
                return error(404, "NOT_FOUND", "No such resource: " + path);
        }
    }

    private Reply decodeVin(String vin) {
        List<Object> styles = new ArrayList<Object>();
        if (vin.length() == 17) {
            String squish = vin.substring(0, 8) + vin.substring(9, 11);
            for (Map<String, Object> vehicle : vehicles) {
                if (vehicle.get("squishVins") instanceof List && ((List<?>) vehicle.get("squishVins")).contains(squish)) {
                    Map<String, Object> style = new LinkedHashMap<String, Object>();
                    for (String[] field : STYLE_FIELDS) {
                        style.put(field[0], vehicle.get(field[1]));
                    }
                    styles.add(style);
                }
            }
        }
        if (styles.isEmpty()) {
            return error(404, "NOT_FOUND", "No vehicle was found for the VIN " + vin + ".");
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("styleHolder", styles);
        return Reply.json(200, reply);
    }

    /** A known model year id gives its list (maybe empty); an unknown one NOT_FOUND. */
    private Reply byModelYear(String holder, String modelYearId) {
        Object year = modelYears.get(String.valueOf(modelYearId));
        if (year == null) {
            return error(404, "NOT_FOUND", "No model year has the id " + modelYearId + ".");
        }
        Object list = Json.object(year).get(holder);
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put(holder, list == null ? new ArrayList<Object>() : list);
        return Reply.json(200, reply);
    }

    private static Reply error(int status, String code, String message) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("status", code);
        reply.put("message", message);
        return Reply.json(status, reply);
    }
}
