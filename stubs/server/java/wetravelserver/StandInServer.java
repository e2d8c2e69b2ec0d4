/*
 * One synchronized handler takes every request, so calls reach the in-memory maps one at a time. A
 * path switched to fail answers 500, and a path under uploads/, images/ or avatars/ is served as a
 * file. Any other path has its query and body merged into one Form, with the body winning a clash,
 * and is dispatched by name, its result sent as JSON. Missing gives 404, Refused gives 200 with
 * success false, and any other runtime exception gives 500. Users, follows, likes and wishes are
 * keyed by email, and follower and like counts are recounted from these maps on each read. start
 * must run first: it loads the seed and creates the server the other methods use.
 */
package wetravelserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * A stand-in of the WeTravel app's own server, for running and testing the app on this machine.
 * It answers every call of com.quabefen.wetravel.retrofitClass.ServerCallInterface at the path of
 * the method's name (form fields or a query in; JSON out, keyed by the field names of the app's
 * model classes). Its data lives in memory; the categories, the newest app version code and the ads
 * switch come from the class-path resource wetravelserver/seed.json. Uploaded photos (Base64 in the
 * requests) are stored as files under the work folder and served back by GET, like the category
 * icons under images/. No mail can be sent from here: a new password goes to outbox.txt in the work
 * folder and to the log. The photo of a Google account (what Google's photo address would give, at
 * any size) is served at avatars/ANYTHING.
 * Start: java wetravelserver.StandInServer [port, 0 = any free port] [work folder, default a temp folder]
 */
public class StandInServer {

    static class User {
        int id;
        String name, email, pass, userpic, loginType;
    }

    static class Post {
        int id, imageVersion;
        String placeName, placeArea, placeCity, placeCountry, category, bestTime, entryFees, detail, email;
        String placeImage = "";
        double latitude, longitude;
    }

    static class Review {
        String email, rating, comments;
        int postID;
    }

    static class Seed {
        List<Map<String, String>> categories;
        int storeVersionCode;
        boolean showAds;
    }

    /** The form fields and query parameters of one request; a missing field reads as "". */
    static class Form extends HashMap<String, String> {
        String v(String key) {
            return getOrDefault(key, "");
        }
    }

    /** A refusal: 200 with success false and the message. */
    static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    /** An unknown user, place or path: 404 with the message. */
    static class Missing extends RuntimeException {
        Missing(String message) {
            super(message);
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<Integer, Post> posts = new TreeMap<>();
    private final Map<String, Set<String>> followings = new HashMap<>();
    private final Map<String, Set<Integer>> likes = new HashMap<>();
    private final Map<String, Set<Integer>> wishes = new HashMap<>();
    private final List<Review> reviews = new ArrayList<>();
    private final Set<String> failing = new LinkedHashSet<>();
    private Seed seed;
    private String averageWithoutReviews = "0";
    private int nextUserID = 1, nextPostID = 1;
    private HttpServer server;
    private File workDir;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dir = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("wetravelserver").toFile();
        StandInServer s = new StandInServer().start(port, dir);
        System.out.println("WeTravel server stand-in at " + s.getBaseUrl() + " (work folder " + dir + ")");
    }

    public StandInServer start(int port, File workDir) throws IOException {
        this.workDir = workDir;
        workDir.mkdirs();
        try (Reader in = new InputStreamReader(StandInServer.class.getResourceAsStream("seed.json"), UTF_8)) {
            seed = gson.fromJson(in, Seed.class);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address the app's ClientAPI.BASEURL should hold, ending with "/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** Where the mails that cannot be sent are written, one line each. */
    public File getOutbox() {
        return new File(workDir, "outbox.txt");
    }

    public void stop() {
        server.stop(0);
    }

    /** Sets the newest app version code that getStoreVersionCode reports (seed.json's, until set). */
    public synchronized void setStoreVersionCode(int storeVersionCode) {
        seed.storeVersionCode = storeVersionCode;
    }

    /** Switches the ads setting that hasToDisplayAdds reports (the seed's showAds at the start). */
    public synchronized void setShowAds(boolean showAds) {
        seed.showAds = showAds;
    }

    /** Makes the named call (e.g. "getCategories") answer 500, as a broken server would, or answer again. */
    public synchronized void setFailing(String call, boolean fail) {
        if (fail) {
            failing.add(call);
        } else {
            failing.remove(call);
        }
    }

    /** The averageReview of a place without reviews ("0" at the start; a SQL AVG gives null). */
    public synchronized void setAverageWithoutReviews(String average) {
        averageWithoutReviews = average;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        try {
            if (failing.contains(path)) {
                throw new IllegalStateException(path + " is switched to fail");
            }
            if (path.startsWith("uploads/") || path.startsWith("images/") || path.startsWith("avatars/")) {
                serveFile(ex, path.startsWith("avatars/") ? "images/avatar.jpg" : path);
                return;
            }
            Form f = new Form();
            parse(ex.getRequestURI().getRawQuery(), f);
            parse(new String(ex.getRequestBody().readAllBytes(), UTF_8), f);
            sendJson(ex, 200, call(path, f));
        } catch (Missing e) {
            sendJson(ex, 404, msg(false, e.getMessage()));
        } catch (Refused e) {
            sendJson(ex, 200, msg(false, e.getMessage()));
        } catch (RuntimeException e) {
            sendJson(ex, 500, msg(false, "Server error: " + e));
        } finally {
            ex.close();
        }
    }

    private Object call(String name, Form f) throws IOException {
        switch (name) {
            // Users
            case "rgisterUser": return register(f);
            case "loginUser": return login(f);
            case "sendRequestToSendPasswordOnEmail": return sendNewPassword(f.v("email"));
            case "changePassword": {
                User u = known(f.v("email"));
                u.pass = f.v("pass");
                return msg(true, "Password changed");
            }
            // Follow
            case "fetchFollowings": {
                needUser(f.v("email"));
                return followingsOf(f.v("email")).stream().map(e -> userJson(users.get(e))).collect(Collectors.toList());
            }
            case "fetchFollowers": {
                needUser(f.v("email"));
                return followersOf(f.v("email")).stream().map(this::userJson).collect(Collectors.toList());
            }
            case "addAaFollowers": {
                User other = follow(f);
                if (!followingsOf(f.v("email")).add(other.email)) {
                    throw new Refused("You already follow " + other.name);
                }
                return msg(true, "You follow " + other.name);
            }
            case "setAsUnFollowers": {
                User other = follow(f);
                if (!followingsOf(f.v("email")).remove(other.email)) {
                    throw new Refused("You do not follow " + other.name);
                }
                return msg(true, "You no longer follow " + other.name);
            }
            case "fetchPlacePostedUserDetail": return List.of(userJson(needUser(f.v("email"))));
            // Categories and places
            case "getCategories": return seed.categories;
            case "fetchPopularPlaces": {
                List<Map<String, Object>> list = places(p -> true);
                list.sort(Comparator.comparing(m -> -Integer.parseInt((String) m.get("like"))));
                return list;
            }
            case "getAllPlaces": return places(p -> true);
            case "getPlacesByCategory": return places(p -> p.category.equalsIgnoreCase(f.v("category")));
            case "searchPlaces": {
                String text = f.v("searchText").toLowerCase(Locale.ROOT);
                return places(p -> (p.placeName + "\n" + p.placeArea + "\n" + p.placeCity + "\n" + p.placeCountry
                        + "\n" + p.category).toLowerCase(Locale.ROOT).contains(text));
            }
            case "fetchFollowingPersonPlaces": {
                needUser(f.v("email"));
                Set<String> followed = followingsOf(f.v("email"));
                return places(p -> followed.contains(p.email));
            }
            case "fetchUserPlaces": {
                needUser(f.v("email"));
                return places(p -> p.email.equals(f.v("email")));
            }
            case "getPlacesByPlaceID": return List.of(placeJson(needPost(f.v("postID"))));
            case "addPlaceOnServer": {
                User u = known(f.v("email"));
                double[] at = coordinates(f);
                Post p = new Post();
                p.id = nextPostID++;
                p.email = u.email;
                p.imageVersion = 1;
                p.placeImage = saveImage(f.v("placeImage"), placeImagePath(p));
                fill(p, f, at);
                posts.put(p.id, p);
                return msg(true, "Success");
            }
            case "editPlaceOnServer": {
                Post p = knownPost(f.v("postID"));
                double[] at = coordinates(f);
                String image = f.v("placeImage");
                if (!image.isEmpty() && !image.equals(p.placeImage)) {
                    String old = p.placeImage;
                    p.imageVersion++;
                    p.placeImage = saveImage(image, placeImagePath(p));
                    deleteFile(old);
                }
                fill(p, f, at);
                return msg(true, "Place edited");
            }
            case "deletePlaceFromServer": {
                Post p = knownPost(f.v("postID"));
                posts.remove(p.id);
                deleteFile(p.placeImage);
                likes.values().forEach(s -> s.remove(p.id));
                wishes.values().forEach(s -> s.remove(p.id));
                reviews.removeIf(r -> r.postID == p.id);
                return msg(true, "Place deleted");
            }
            // Reviews
            case "fetchReviewOfPlace": {
                Post p = needPost(f.v("postID"));
                List<Map<String, Object>> list = new ArrayList<>();
                for (Review r : reviews) {
                    if (r.postID == p.id) {
                        User u = users.get(r.email);
                        list.add(obj("name", u.name, "email", u.email, "userpic", u.userpic,
                                "comments", r.comments, "rating", r.rating));
                    }
                }
                return list;
            }
            case "addPlaceReview": {
                User u = known(f.v("email"));
                Post p = knownPost(f.v("postID"));
                if (reviews.stream().anyMatch(r -> r.postID == p.id && r.email.equals(u.email))) {
                    throw new Refused("You have already reviewed this place");
                }
                Review r = new Review();
                r.email = u.email;
                r.postID = p.id;
                r.rating = f.v("rating");
                r.comments = f.v("comments");
                try {
                    Float.parseFloat(r.rating);
                } catch (NumberFormatException e) {
                    throw new Refused("The rating must be a number");
                }
                reviews.add(r);
                return msg(true, "Review added");
            }
            // Likes
            case "setLike": {
                Post p = likeOrWish(f);
                if (!likesOf(f.v("email")).add(p.id)) {
                    throw new Refused("You already like this place");
                }
                return msg(true, "Liked");
            }
            case "DisLikePlace": {
                Post p = likeOrWish(f);
                if (!likesOf(f.v("email")).remove(p.id)) {
                    throw new Refused("You do not like this place");
                }
                return msg(true, "Like removed");
            }
            case "getPerticulerPlaceLikeByPlaceID": return obj("likes", likeCount(needPost(f.v("postID")).id));
            case "fetchLikeList": {
                needUser(f.v("email"));
                return placeIDs(likesOf(f.v("email")));
            }
            // Wish list
            case "addPlaceToWishList": {
                Post p = likeOrWish(f);
                if (!wishesOf(f.v("email")).add(p.id)) {
                    throw new Refused("This place is already in your wish list");
                }
                return msg(true, "Added to your wish list");
            }
            case "removeFromPlaceToWishList": {
                Post p = likeOrWish(f);
                if (!wishesOf(f.v("email")).remove(p.id)) {
                    throw new Refused("This place is not in your wish list");
                }
                return msg(true, "Removed from your wish list");
            }
            case "fetchWishList": {
                needUser(f.v("email"));
                return placeIDs(wishesOf(f.v("email")));
            }
            // App settings
            case "hasToDisplayAdds": return obj("statusAdsense", seed.showAds ? "on" : "off", "showAds", seed.showAds);
            case "getStoreVersionCode": return seed.storeVersionCode;
            default: throw new Missing("No such call: " + name);
        }
    }

    // Accounts

    private Object register(Form f) throws IOException {
        String email = f.v("email");
        User old = users.get(email);
        if (old != null) {
            if (old.loginType.equals("googleRegi") && f.v("loginType").equals("googleRegi")) {
                return account(old);
            }
            throw new Refused("This email is already registered");
        }
        if (email.isEmpty()) {
            throw new Refused("An email is needed");
        }
        User u = new User();
        u.id = nextUserID++;
        u.name = f.v("name");
        u.email = email;
        u.pass = f.v("pass");
        u.loginType = f.v("loginType");
        u.userpic = saveImage(f.v("image"), "uploads/users/" + u.id + ".jpg");
        users.put(email, u);
        return account(u);
    }

    private Object login(Form f) {
        User u = users.get(f.v("email"));
        if (u == null || u.pass.isEmpty() || !u.pass.equals(f.v("pass"))) {
            throw new Refused("Wrong email or password");
        }
        return account(u);
    }

    private Map<String, Object> account(User u) {
        return obj("message", "Success", "name", u.name, "userpic", u.userpic, "loginType", u.loginType,
                "followers", String.valueOf(followersOf(u.email).size()),
                "following", String.valueOf(followingsOf(u.email).size()));
    }

    private Object sendNewPassword(String email) throws IOException {
        User u = known(email);
        String letters = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append(letters.charAt(random.nextInt(letters.length())));
        }
        u.pass = md5(password.toString());
        String line = "to=" + email + " password=" + password;
        Files.writeString(getOutbox().toPath(), line + "\n", UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        System.out.println("WeTravel server stand-in, mail not sent: " + line);
        return msg(true, "A new password has been sent to " + email);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // Users, follows, likes and wishes

    private User needUser(String email) {
        User u = users.get(email);
        if (u == null) {
            throw new Missing("No user with the email " + email);
        }
        return u;
    }

    private User known(String email) {
        User u = users.get(email);
        if (u == null) {
            throw new Refused("No account with the email " + email);
        }
        return u;
    }

    /** Checks both users of a follow change and returns the other one. */
    private User follow(Form f) {
        User me = known(f.v("email"));
        User other = known(f.v("otherEmail"));
        if (me == other) {
            throw new Refused("You cannot follow yourself");
        }
        return other;
    }

    private Set<String> followingsOf(String email) {
        return followings.computeIfAbsent(email, k -> new LinkedHashSet<>());
    }

    private List<User> followersOf(String email) {
        return users.values().stream().filter(u -> followingsOf(u.email).contains(email)).collect(Collectors.toList());
    }

    private Map<String, Object> userJson(User u) {
        return obj("email", u.email, "name", u.name, "userpic", u.userpic);
    }

    /** Checks the user and the place of a like or wish change and returns the place. */
    private Post likeOrWish(Form f) {
        known(f.v("email"));
        return knownPost(f.v("postID"));
    }

    private Set<Integer> likesOf(String email) {
        return likes.computeIfAbsent(email, k -> new LinkedHashSet<>());
    }

    private Set<Integer> wishesOf(String email) {
        return wishes.computeIfAbsent(email, k -> new LinkedHashSet<>());
    }

    private int likeCount(int postID) {
        return (int) likes.values().stream().filter(s -> s.contains(postID)).count();
    }

    private List<Map<String, Object>> placeIDs(Set<Integer> ids) {
        return ids.stream().map(id -> obj("placeID", String.valueOf(id))).collect(Collectors.toList());
    }

    // Places

    private Post post(String postID) {
        try {
            return posts.get(Integer.parseInt(postID));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Post needPost(String postID) {
        Post p = post(postID);
        if (p == null) {
            throw new Missing("No place with the postID " + postID);
        }
        return p;
    }

    private Post knownPost(String postID) {
        Post p = post(postID);
        if (p == null) {
            throw new Refused("No place with the postID " + postID);
        }
        return p;
    }

    private static double[] coordinates(Form f) {
        try {
            return new double[]{Double.parseDouble(f.v("latitude")), Double.parseDouble(f.v("longitude"))};
        } catch (NumberFormatException e) {
            throw new Refused("Latitude and longitude must be numbers");
        }
    }

    private static void fill(Post p, Form f, double[] at) {
        p.placeName = f.v("placeName");
        p.placeArea = f.v("placeArea");
        p.placeCity = f.v("placeCity");
        p.placeCountry = f.v("placeCountry");
        p.latitude = at[0];
        p.longitude = at[1];
        p.category = f.v("category");
        p.bestTime = f.v("bestTime");
        p.entryFees = f.v("entryFees");
        p.detail = f.v("detail");
    }

    private static String placeImagePath(Post p) {
        return "uploads/places/" + p.id + "-" + p.imageVersion + ".jpg";
    }

    /** Newest first. */
    private List<Map<String, Object>> places(Predicate<Post> which) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Post p : posts.values()) {
            if (which.test(p)) {
                list.add(0, placeJson(p));
            }
        }
        return list;
    }

    private Map<String, Object> placeJson(Post p) {
        User a = users.get(p.email);
        float sum = 0;
        int count = 0;
        for (Review r : reviews) {
            if (r.postID == p.id) {
                sum += Float.parseFloat(r.rating);
                count++;
            }
        }
        String average = count == 0 ? averageWithoutReviews : String.format(Locale.US, "%.1f", sum / count).replaceAll("\\.0$", "");
        return obj("postID", String.valueOf(p.id), "placeName", p.placeName, "placeArea", p.placeArea,
                "placeCity", p.placeCity, "placeCountry", p.placeCountry, "latitude", p.latitude,
                "longitude", p.longitude, "category", p.category, "bestTime", p.bestTime,
                "entryFees", p.entryFees, "detail", p.detail, "email", p.email, "placeImage", p.placeImage,
                "placeAuthor", a.name, "like", String.valueOf(likeCount(p.id)), "averageReview", average,
                "reviews", String.valueOf(count), "usersID", String.valueOf(a.id), "userpic", a.userpic,
                "following", String.valueOf(followingsOf(a.email).size()),
                "followers", String.valueOf(followersOf(a.email).size()));
    }

    // Files

    /** Writes the Base64 photo to workDir/path and returns path; no photo gives "". */
    private String saveImage(String base64, String path) throws IOException {
        if (base64.isEmpty()) {
            return "";
        }
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw new Refused("The photo could not be read");
        }
        File file = new File(workDir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return path;
    }

    private void deleteFile(String path) {
        if (!path.isEmpty()) {
            new File(workDir, path).delete();
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] bytes = null;
        if (!path.contains("..")) {
            if (path.startsWith("uploads/")) {
                File file = new File(workDir, path);
                if (file.isFile()) {
                    bytes = Files.readAllBytes(file.toPath());
                }
            } else {
                try (InputStream in = StandInServer.class.getResourceAsStream(path)) {
                    if (in != null) {
                        bytes = in.readAllBytes();
                    }
                }
            }
        }
        if (bytes == null) {
            throw new Missing("Not found: " + path);
        }
        send(ex, 200, path.endsWith(".svg") ? "image/svg+xml" : "image/jpeg", bytes);
    }

    // HTTP

    private static void parse(String encoded, Form f) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            f.put(URLDecoder.decode(key, UTF_8), URLDecoder.decode(value, UTF_8));
        }
    }

    private void sendJson(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, Object> msg(boolean success, String message) {
        return obj("message", message, "success", success);
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
