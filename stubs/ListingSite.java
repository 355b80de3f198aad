/*
 * Stand-in for the listing website, for running the crawler on this machine only: it is not the
 * real site. It serves list pages and detail pages built from the listings of a tab-separated data
 * file, in the markup that ListSearchPageProcessor and DetailSearchPageProcessor read.
 *
 * Run: java stubs/ListingSite.java PORT DATA [PAGE_SIZE]   (binds 127.0.0.1; PAGE_SIZE defaults to 30)
 */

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ListingSite {

    // code, region, title, community, layout, area, direction, decoration, lift, position,
    // large_position, follow, tag, total, unit_price, age, use
    static final int CODE = 0, REGION = 1, TITLE = 2, COMMUNITY = 3, LAYOUT = 4, AREA = 5, DIRECTION = 6,
            DECORATION = 7, LIFT = 8, POSITION = 9, LARGE_POSITION = 10, FOLLOW = 11, TAG = 12, TOTAL = 13,
            UNIT_PRICE = 14, AGE = 15, USE = 16;

    static final Pattern DETAIL = Pattern.compile("/ershoufang/([^/]+)\\.html");
    static final Pattern LIST = Pattern.compile("/ershoufang/([^/]+)/(?:pg(\\d+))?((?:[aP][1-3])*)/?");
    static final Pattern CODES = Pattern.compile("([aP])([1-3])");
    // code n of a kind covers bounds[n - 1] (inclusive) to bounds[n] (exclusive)
    static final double[] AREA_BOUNDS = {0, 50, 70, 90};
    static final double[] PRICE_BOUNDS = {0, 200, 250, 300};

    static final List<String[]> listings = new ArrayList<>();
    static int pageSize = 30;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        List<String> lines = Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            if (!line.trim().isEmpty()) {
                listings.add(line.split("\t", -1));
            }
        }
        if (args.length > 2) {
            pageSize = Integer.parseInt(args[2]);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ListingSite::handle);
        server.start();
        System.out.println("listing site on http://127.0.0.1:" + port + "/ with " + listings.size() + " listings");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = null;
        Matcher detail = DETAIL.matcher(path);
        Matcher list = LIST.matcher(path);
        if (detail.matches()) {
            for (String[] l : listings) {
                if (l[CODE].equals(detail.group(1))) {
                    body = detailPage(l);
                }
            }
        } else if (list.matches()) {
            int page = list.group(2) == null ? 1 : Integer.parseInt(list.group(2));
            body = listPage(list.group(1), list.group(3), page);
        }
        System.out.println("GET " + path + (body == null ? " 404" : " 200"));
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * a1 under 50 m², a2 50 to under 70, a3 70 to under 90; P1 under 200万, P2 200 to under 250,
     * P3 250 to under 300. Codes of one kind widen each other; with none of a kind, no limit of it.
     */
    static boolean passes(String[] l, String codes) {
        double area = Double.parseDouble(l[AREA]);
        double total = Double.parseDouble(l[TOTAL]);
        boolean anyArea = false, areaOk = false, anyPrice = false, priceOk = false;
        Matcher m = CODES.matcher(codes);
        while (m.find()) {
            int n = Integer.parseInt(m.group(2));
            if (m.group(1).equals("a")) {
                anyArea = true;
                areaOk |= area >= AREA_BOUNDS[n - 1] && area < AREA_BOUNDS[n];
            } else {
                anyPrice = true;
                priceOk |= total >= PRICE_BOUNDS[n - 1] && total < PRICE_BOUNDS[n];
            }
        }
        return (!anyArea || areaOk) && (!anyPrice || priceOk);
    }

    static String listPage(String region, String codes, int page) {
        List<String[]> found = new ArrayList<>();
        for (String[] l : listings) {
            if (l[REGION].equals(region) && passes(l, codes)) {
                found.add(l);
            }
        }
        int totalPage = Math.max(1, (found.size() + pageSize - 1) / pageSize);
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>"
                + "<div class=\"content\"><div class=\"leftContent\"><ul class=\"sellListContent\">");
        for (int i = (page - 1) * pageSize; i >= 0 && i < Math.min(found.size(), page * pageSize); i++) {
            String[] l = found.get(i);
            sb.append("<li class=\"clear\"><div class=\"info clear\">")
                    .append("<div class=\"title\"><a href=\"/ershoufang/").append(l[CODE]).append(".html\" data-housecode=\"")
                    .append(l[CODE]).append("\">").append(l[TITLE]).append("</a></div>")
                    .append("<div class=\"address\"><div class=\"houseInfo\">").append(l[COMMUNITY]).append(" | ")
                    .append(l[LAYOUT]).append(" | ").append(l[AREA]).append("平米 | ").append(l[DIRECTION]).append(" | ")
                    .append(l[DECORATION]).append(" | ").append(l[LIFT]).append("</div></div>")
                    .append("<div class=\"flood\"><div class=\"positionInfo\">").append(l[POSITION]).append(" - ")
                    .append(l[LARGE_POSITION]).append("</div></div>")
                    .append("<div class=\"followInfo\">").append(l[FOLLOW]).append("</div>")
                    .append("<div class=\"tag\">").append(l[TAG]).append("</div>")
                    .append("<div class=\"priceInfo\">").append(l[TOTAL]).append("万 单价").append(l[UNIT_PRICE])
                    .append("元/平米</div></div></li>");
        }
        sb.append("</ul><div class=\"contentBottom clear\"><div class=\"page-box house-lst-page-box\" page-data='{\"totalPage\":")
                .append(totalPage).append(",\"curPage\":").append(page).append("}'></div></div></div></div></body></html>");
        return sb.toString();
    }

    static String detailPage(String[] l) {
        return "<html><head><meta charset=\"utf-8\"></head><body><div class=\"m-content\"><div class=\"box-l\">"
                + "<div class=\"introContent\"><div class=\"base\"><div class=\"content\"><ul>"
                + "<li><span class=\"label\">房屋年限</span>" + l[AGE] + "</li>"
                + "<li><span class=\"label\">房屋用途</span>" + l[USE] + "</li>"
                + "</ul></div></div></div></div></div></body></html>";
    }
}
