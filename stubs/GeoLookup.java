// Stand-in for the address lookup server that "Name selected" asks (maps/geo?ll=<lat>,<lon>),
// which can't be reached here. It answers with the address of the place nearest to the point,
// out of a small list (places.csv beside this file). The program reaches it as its HTTP proxy:
//   java stubs/GeoLookup.java <port> [places file]
//   java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port> -jar target/lansatix.jar
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class GeoLookup {

    private static final List<String[]> places = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String file = args.length > 1 ? args[1] : "stubs/places.csv";
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.isBlank()) {
                places.add(line.split(";"));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/maps/geo", GeoLookup::answer);
        server.start();
        System.out.println("GeoLookup on port " + port + " with " + places.size() + " places");
    }

    private static void answer(HttpExchange ex) throws IOException {
        String body;
        int status = 200;
        try {
            String query = ex.getRequestURI().getQuery();
            String[] ll = query.substring(query.indexOf("ll=") + 3).split("[,&]");
            String[] p = nearest(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]));
            body = "{\n  \"name\": \"" + ll[0] + "," + ll[1] + "\",\n  \"Placemark\": [ {\n"
                    + "    \"address\": \"" + p[2] + " " + p[3] + ", " + p[4] + " " + p[5] + ", " + p[6] + "\",\n"
                    + "    \"Point\": { \"coordinates\": [ " + p[1] + ", " + p[0] + ", 0 ] }\n  } ]\n}\n";
        } catch (RuntimeException e) {
            status = 400;
            body = "{ \"Status\": { \"code\": 400, \"request\": \"geo\" } }\n";
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // the place with the smallest distance, longitudes scaled by the cosine of the latitude
    private static String[] nearest(double lat, double lon) {
        String[] best = null;
        double bestDist = Double.MAX_VALUE;
        for (String[] p : places) {
            double dLat = Double.parseDouble(p[0]) - lat;
            double dLon = (Double.parseDouble(p[1]) - lon) * Math.cos(Math.toRadians(lat));
            double dist = dLat * dLat + dLon * dLon;
            if (dist < bestDist) {
                bestDist = dist;
                best = p;
            }
        }
        return best;
    }
}
