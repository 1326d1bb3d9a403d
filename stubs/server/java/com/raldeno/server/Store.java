// Stand-in for the Raldeno backend: the in-memory state (seeded from seed.json) and the JSON views the app reads.
package com.raldeno.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/** Server state. Dates in the seed are day offsets from today; images are "name:WxH:RRGGBB". */
class Store {

    static final long DAY = 86400000L;
    static final String[] NOTIFICATION_FLAGS = {"cashbackPushOn", "friendSignedUpPushOn", "giftAcceptedPushOn",
            "inviterWonPushOn", "newCampaignAvailableEmailOn", "newCampaignAvailablePushOn", "ticketUnlockedPushOn",
            "webshopCodeEmailOn", "winExpiresReminderEmailOn", "winExpiresReminderPushOn",
            "notificationNutsAwardedFyberPushOn"};

    static class Settings {
        int anonymousNuts, dailyNuts, totalUpdateNutsBonus, nutsPerField, inviteeNutsAward, inviterNutsAward,
                likeFbNutsAward, rateNutsAward, appDownloadNutsAward, termsVersion, expiringSoonDays;
        double cashbackMinimumAmount;
        String redeemInfoHeadline, redeemInfoShortHeadline;
        boolean adNetworkEnabled, trialpayEnabled;
    }

    static class User {
        long id, registered, nutsEarned, lastDaily = Long.MIN_VALUE;
        String token, signupId, email, password, pendingEmail, verifyToken, nickname, firstName, lastName, city,
                gender, facebookId, image, gcmId, paypalEmail;
        boolean anonymous = true, verified, reachedVerify, emailUser, facebookUser, hasLikedFb, hasRated, hasInvited,
                hasEnteredReferralCode, optionEmailOn = true, optionPushOn = true;
        Long reachedWinId;
        JsonObject birthDate, shipInfo;
        int nuts, scratchesCount, friendsInvited, goodiesRedeemed, remainingUpdateNutsBonus, termsSeen;
        double cashbackBalance, cashEarned;
        Map<String, Boolean> notifications;
        Set<String> done = new HashSet<>(); // codes used, adverts paid, campaigns/wins shared
    }

    static class Company {
        long id;
        String name, vatin, email, phone, website, facebookId, logo, dataProtection, sweepstake;
        JsonObject address;
    }

    static class Product {
        long id, companyId;
        String title, description, legal, redeemType, code, pin, redeemLink, onlineShopUrl, codeImage, redeemInfo,
                redeemInfoShort, moreInfoUrl;
        List<String> images;
        int redeemTotalTime, redeemNutsAward, validDays;
        Double cashbackAmount;
        JsonArray stores = new JsonArray();
    }

    static class Prize {
        long productId;
        int quantity;
        boolean main;
    }

    static class Campaign {
        long id, companyId, start, end;
        String headline, description, card, scratch, lose, shareUrl;
        List<String> images;
        int nutsRequired, ticketsLeft, shareNutsAward;
        boolean daily, online, friendInvitationRequired;
        List<Prize> prizes;
        double winChance;
        int[] loseNuts = {0};
        JsonObject buyNow;
    }

    static class Advert {
        long advertId;
        String type, headline, image, appDownloadUrl;
        int award;
        boolean openExternal;
    }

    static class Win {
        long id, userId, productId, campaignId, created, until, redeemedMs;
        Long redeemed;
        String status, giftToken, email;
        boolean favourite;
    }

    static class Note {
        long id, userId, created;
        String title, message, channelType;
        boolean read;
        JsonArray segments = new JsonArray();
    }

    static class Country {
        long id;
        JsonObject name;
    }

    static class Tutorial {
        String since, color, image;
        JsonElement headline, description;
    }

    static class Code {
        String code;
        int value;
    }

    // seeded state
    Settings settings;
    List<User> users;
    List<Company> companies;
    List<Product> products;
    List<Campaign> campaigns;
    List<Advert> adverts;
    List<Win> wins;
    List<Note> notifications;
    List<Country> countries;
    List<Tutorial> tutorials;
    List<Code> codes;
    JsonObject terms, faq, socialInvite;

    // run-time state
    transient Random random;
    transient String base; // absolute base URL of the request being served
    transient String printBase; // base URL for the log
    transient long nextId;
    transient final Map<String, Long> scratchedOn = new HashMap<>();
    transient final Map<String, Object> lastScratch = new HashMap<>();
    transient final Map<String, byte[]> uploads = new HashMap<>();
    transient final List<JsonElement> kpi = new ArrayList<>();

    static Store load(Path seed, Random random) throws java.io.IOException {
        Store s;
        try (Reader in = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            s = new Gson().fromJson(in, Store.class);
        }
        s.random = random;
        long today = today();
        long max = 100;
        for (User u : s.users) {
            u.registered += today;
            if (u.notifications == null) u.notifications = defaultNotifications();
            max = Math.max(max, u.id);
        }
        for (Campaign c : s.campaigns) { c.start += today; c.end += today; }
        for (Win w : s.wins) {
            w.created = System.currentTimeMillis() + w.created * DAY;
            w.until += today;
            if (w.redeemed != null) { w.redeemed += today; w.redeemedMs = w.redeemed * DAY; }
            max = Math.max(max, w.id);
        }
        for (Note n : s.notifications) { n.created = System.currentTimeMillis() + n.created * DAY; max = Math.max(max, n.id); }
        s.nextId = max + 1;
        return s;
    }

    static long today() {
        return LocalDate.now().toEpochDay();
    }

    static Map<String, Boolean> defaultNotifications() {
        Map<String, Boolean> m = new LinkedHashMap<>();
        for (String f : NOTIFICATION_FLAGS) m.put(f, true);
        return m;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static int[] ymd(Long epochDay) {
        if (epochDay == null) return null;
        LocalDate d = LocalDate.ofEpochDay(epochDay);
        return new int[]{d.getYear(), d.getMonthValue(), d.getDayOfMonth()};
    }

    /** Text in the given language (upper-cased), English otherwise; plain strings are returned as they are. */
    static String text(JsonElement e, String lang) {
        if (e == null || e.isJsonNull()) return null;
        if (!e.isJsonObject()) return e.getAsString();
        JsonObject o = e.getAsJsonObject();
        String key = lang == null ? "EN" : lang.toUpperCase();
        return (o.has(key) ? o.get(key) : o.get("EN")).getAsString();
    }

    // ---- lookups and rules shared by the endpoints

    User user(long id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    User userBy(String field, String value) {
        if (value == null) return null;
        for (User u : users) {
            if (field.equals("email") ? value.equalsIgnoreCase(u.email)
                    : value.equals(field.equals("token") ? u.token : u.facebookId)) return u;
        }
        return null;
    }

    /** The user with that id whose token matches, else 403. */
    User auth(String token, long userId) {
        User u = user(userId);
        if (u == null || token == null || !token.equals(u.token)) throw new RaldenoServer.HttpError(403, "unknown token");
        return u;
    }

    User auth(String token) {
        User u = userBy("token", token);
        if (u == null) throw new RaldenoServer.HttpError(403, "unknown token");
        return u;
    }

    Product product(long id) {
        for (Product p : products) if (p.id == id) return p;
        throw new RaldenoServer.HttpError(404, "no product " + id);
    }

    Company company(long id) {
        for (Company c : companies) if (c.id == id) return c;
        return null;
    }

    Campaign campaign(long id) {
        for (Campaign c : campaigns) if (c.id == id) return c;
        throw new RaldenoServer.HttpError(404, "no campaign " + id);
    }

    Win win(long id, User owner) {
        for (Win w : wins) if (w.id == id && (owner == null || w.userId == owner.id)) return w;
        throw new RaldenoServer.HttpError(404, "no win " + id);
    }

    void credit(User u, int nuts) {
        u.nuts += nuts;
        if (nuts > 0) u.nutsEarned += nuts;
    }

    Note notify(User u, String channel, String title, String message, Object... segments) {
        Note n = new Note();
        n.id = nextId++;
        n.userId = u.id;
        n.created = System.currentTimeMillis();
        n.title = title;
        n.message = message;
        n.channelType = channel;
        for (int i = 0; i < segments.length; i += 3) {
            JsonObject seg = new JsonObject();
            seg.addProperty("key", i / 3 + 1);
            seg.addProperty("label", (String) segments[i]);
            seg.addProperty("appSection", (String) segments[i + 1]);
            seg.addProperty("objectId", (Long) segments[i + 2]);
            n.segments.add(seg);
        }
        notifications.add(n);
        return n;
    }

    String winStatus(Win w) {
        return "OPEN".equals(w.status) && w.until < today() ? "EXPIRED" : w.status;
    }

    Product mainProduct(Campaign c) {
        for (Prize p : c.prizes) if (p.main) return product(p.productId);
        return product(c.prizes.get(0).productId);
    }

    JsonArray stores(Campaign c) {
        JsonArray all = new JsonArray();
        for (Prize p : c.prizes) all.addAll(product(p.productId).stores);
        return all;
    }

    /** Distance in km from (lat, lng) to the nearest store, or null without a location or stores. */
    static Double distance(JsonArray stores, Double lat, Double lng) {
        if (lat == null || lng == null || stores.size() == 0) return null;
        double best = Double.MAX_VALUE;
        for (JsonElement e : stores) {
            JsonObject s = e.getAsJsonObject();
            double la1 = Math.toRadians(lat), la2 = Math.toRadians(s.get("latitude").getAsDouble());
            double dla = la2 - la1, dlo = Math.toRadians(s.get("longitude").getAsDouble() - lng);
            double a = Math.pow(Math.sin(dla / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlo / 2), 2);
            best = Math.min(best, 6371 * 2 * Math.asin(Math.sqrt(a)));
        }
        return best;
    }

    static String km(Double d) {
        return d == null ? null : String.format(java.util.Locale.US, "%.1f km", d);
    }

    String ticketType(User u, Campaign c) {
        if (c.ticketsLeft <= 0) return "SCRATCHED_OUT";
        Long day = scratchedOn.get(u.id + ":" + c.id);
        if (c.daily && day != null && day == today()) return "LOCKED_TIMER";
        boolean invited = u.friendsInvited > 0;
        if (c.friendInvitationRequired && !invited) return "LOCKED_INVITE";
        if (u.nuts < c.nutsRequired) return "NOT_ENOUGH_NUTS";
        return c.friendInvitationRequired ? "UNLOCKED_INVITE" : "STANDARD";
    }

    static boolean scratchable(String type) {
        return type.equals("STANDARD") || type.startsWith("UNLOCKED_");
    }

    // ---- JSON views (keys = the app's model field names)

    Map<String, Object> image(String spec) {
        if (spec == null) return null;
        String[] p = spec.split(":");
        String[] wh = p[1].split("x");
        String url = base + "/img/" + p[0] + ".png" + (p.length > 2 ? "?w=" + wh[0] + "&h=" + wh[1] + "&c=" + p[2] : "");
        return map("url", url, "width", Integer.parseInt(wh[0]), "height", Integer.parseInt(wh[1]));
    }

    List<Map<String, Object>> images(List<String> specs) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (String s : specs) l.add(image(s));
        return l;
    }

    /** The same colour as the spec's image, at another size (scratch results). */
    static String resized(String spec, String sizeOf) {
        String[] p = spec.split(":");
        return p[0] + "-r:" + sizeOf.split(":")[1] + ":" + p[2];
    }

    Map<String, Object> user(User u) {
        return map("userId", u.id, "token", u.token);
    }

    Map<String, Object> profile(User u) {
        Settings s = settings;
        return map("id", u.id, "token", u.token, "isAnonymous", u.anonymous, "isVerified", u.verified,
                "reachedVerify", u.reachedVerify, "reachedWinId", u.reachedWinId, "email", u.email,
                "nickname", u.nickname, "firstName", u.firstName, "lastName", u.lastName, "city", u.city,
                "gender", u.gender, "birthDate", u.birthDate, "image", image(u.image), "notifications", u.notifications,
                "emailUser", u.emailUser, "facebookUser", u.facebookUser, "optionEmailOn", u.optionEmailOn,
                "optionPushOn", u.optionPushOn, "referralCode", "R" + u.id, "hasEnteredReferralCode", u.hasEnteredReferralCode,
                "hasInvited", u.hasInvited, "hasLikedFb", u.hasLikedFb, "hasRated", u.hasRated, "inviteEnabled", true,
                "inviteeNutsAward", s.inviteeNutsAward, "inviterNutsAward", s.inviterNutsAward, "likeEnabled", true,
                "likeFbNutsAward", s.likeFbNutsAward, "rateEnabled", true, "rateNutsAward", s.rateNutsAward,
                "adNetworkEnabled", s.adNetworkEnabled, "trialpayEnabled", s.trialpayEnabled, "appDownloadNutsAward", s.appDownloadNutsAward,
                "totalUpdateNutsBonus", s.totalUpdateNutsBonus, "remainingUpdateNutsBonus", u.remainingUpdateNutsBonus,
                "gcmId", u.gcmId); // the push id the device registered (not read by the app)
    }

    Map<String, Object> profilePage(User u, boolean oneself) {
        Integer age = null;
        if (u.birthDate != null) {
            LocalDate born = LocalDate.of(u.birthDate.get("year").getAsInt(), u.birthDate.get("month").getAsInt(),
                    u.birthDate.get("day").getAsInt());
            age = java.time.Period.between(born, LocalDate.now()).getYears();
        }
        return map("scratchesCount", u.scratchesCount, "invitationsCount", u.friendsInvited, "nutsEarned", u.nutsEarned,
                "cashEarned", u.cashEarned, "cashbackBalance", u.cashbackBalance,
                "cashbackMinimumAmount", settings.cashbackMinimumAmount, "age", age, "city", u.city,
                "facebookId", u.facebookId, "gender", u.gender, "image", image(u.image), "dailyNuts", settings.dailyNuts,
                "friendsInvited", u.friendsInvited, "goodiesRedeemed", u.goodiesRedeemed, "isOneself", oneself,
                "registeredAt", ymd(u.registered), "remainingUpdateNutsBonus", u.remainingUpdateNutsBonus,
                "nickname", u.nickname);
    }

    Map<String, Object> nutsAwarded(int redeemNutsAward, int nutsAwarded) {
        return map("redeemNutsAward", redeemNutsAward, "nutsAwarded", nutsAwarded);
    }

    /** CompanyDescription fields, the start of every details view. */
    Map<String, Object> companyDescription(long companyId) {
        Company c = company(companyId);
        return map("companyName", c.name, "companyVatin", c.vatin, "companyEmail", c.email, "companyAddress", c.address,
                "companyPhone", c.phone, "companyWebsite", c.website, "companyFacebookId", c.facebookId,
                "regulationsDataProtection", c.dataProtection, "regulationsSweepstake", c.sweepstake);
    }

    Map<String, Object> ticket(User u, Campaign c, Double lat, Double lng) {
        Product main = mainProduct(c);
        String type = ticketType(u, c);
        return map("campaignId", c.id, "campaignHeadline", c.headline, "campaignImage", image(c.card),
                "companyImage", image(company(c.companyId).logo), "ticketType", type, "nutsRequired", c.nutsRequired,
                "remainingTime", type.equals("LOCKED_TIMER") ? "TOMORROW" : null,
                "daysRemaining", Math.max(0, c.end - today()), "distance", km(distance(stores(c), lat, lng)),
                "mainProductRedeemType", main.redeemType, "isCashbackTicket", "CASHBACK".equals(main.redeemType),
                "isTicketMinimized", false, "socialActivityNutsAward", 0, "appDownloadUrlOpenExternal", false);
    }

    Map<String, Object> advertTicket(Advert a) {
        return map("advertId", a.advertId, "socialActivityType", a.type, "socialActivityNutsAward", a.award,
                "appDownloadUrl", a.appDownloadUrl, "appDownloadUrlOpenExternal", a.openExternal,
                "campaignHeadline", a.headline, "campaignImage", image(a.image), "ticketType", "SOCIAL",
                "isTicketMinimized", false);
    }

    Map<String, Object> ticketDetails(User u, Campaign c) {
        Map<String, Object> m = companyDescription(c.companyId);
        List<Map<String, Object>> prizes = new ArrayList<>();
        for (Prize p : c.prizes) {
            boolean won = false;
            for (Win w : wins) won |= w.userId == u.id && w.campaignId == c.id && w.productId == p.productId;
            prizes.add(map("title", product(p.productId).title, "quantity", p.quantity, "main", p.main,
                    "isMain", p.main, "won", won, "isWon", won));
        }
        m.putAll(map("campaignId", c.id, "campaignDescription", c.description, "campaignImages", images(c.images),
                "nutsRequired", c.nutsRequired, "prizes", prizes, "isScratchable", scratchable(ticketType(u, c)),
                "isFriendInvitationRequired", c.friendInvitationRequired, "isShared", u.done.contains("share:c" + c.id),
                "shareNutsAward", c.shareNutsAward, "shareImage", image(c.card), "shareUrl", c.shareUrl));
        return m;
    }

    Map<String, Object> win(Win w, Double lat, Double lng) {
        Product p = product(w.productId);
        String status = winStatus(w);
        long left = w.until - today();
        boolean open = status.equals("OPEN");
        return map("winId", w.id, "productTitle", p.title, "productImage", image(p.images.get(0)),
                "companyImage", image(company(p.companyId).logo), "ticketType", "STANDARD", "redeemType", p.redeemType,
                "redeemTime", open ? left + "d" : null, "distance", km(distance(p.stores, lat, lng)),
                "isFavourite", w.favourite, "isExpiringSoon", open && left <= settings.expiringSoonDays,
                "isExpired", status.equals("EXPIRED"), "isRedeemed", status.equals("REDEEMED"),
                "cashbackAmount", p.cashbackAmount, "redeemNutsAward", p.redeemNutsAward, "isTicketMinimized", false,
                "socialActivityNutsAward", 0, "appDownloadUrlOpenExternal", false);
    }

    Map<String, Object> winDetails(User u, Win w) {
        Product p = product(w.productId);
        String status = winStatus(w);
        long millis = 0;
        if (w.redeemed != null && p.redeemTotalTime > 0)
            millis = Math.max(0, w.redeemedMs + p.redeemTotalTime * 60000L - System.currentTimeMillis());
        boolean reopen = status.equals("REDEEMED") && (millis > 0
                || p.redeemType.equals("CODE") || p.redeemType.equals("CODE_AN") || p.redeemType.equals("LINK"));
        Campaign c = campaign(w.campaignId);
        Map<String, Object> m = companyDescription(p.companyId);
        m.putAll(map("status", status, "isRedeemable", status.equals("OPEN") || reopen, "redeemInfo", p.redeemInfo,
                "redeemInfoHeadline", settings.redeemInfoHeadline, "redeemInfoShort", p.redeemInfoShort,
                "redeemInfoShortHeadline", settings.redeemInfoShortHeadline, "redeemUntil", ymd(w.until),
                "redeemedAt", ymd(w.redeemed), "currentServerTime", System.currentTimeMillis(), "millisToRedeem", millis,
                "redeemTotalTime", p.redeemTotalTime, "code", p.code, "codeImage", image(p.codeImage),
                "redeemLink", p.redeemLink, "redeemLinkOpenExternal", true, "onlineShopUrl", p.onlineShopUrl,
                "onlineShopUrlOpenExternal", true, "productTitle", p.title, "productDescription", p.description,
                "productImages", images(p.images), "productLegal", p.legal, "stores", p.stores, "userInfo", u.shipInfo,
                "shareUrl", c.shareUrl, "shareImage", image(p.images.get(0)), "shareNutsAward", c.shareNutsAward,
                "isShared", u.done.contains("share:w" + w.id), "redeemNutsAward", p.redeemNutsAward));
        return m;
    }

    Map<String, Object> note(Note n) {
        return map("id", n.id, "title", n.title, "message", n.message, "createdAt", n.created, "read", n.read,
                "isRead", n.read, "channelType", n.channelType, "messageSegments", n.segments);
    }
}
