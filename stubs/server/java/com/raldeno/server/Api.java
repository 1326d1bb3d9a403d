// Stand-in for the Raldeno backend: the endpoints (paths below /api/1.3.4) and the rules they apply to the state.
package com.raldeno.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.raldeno.server.RaldenoServer.HttpError;
import com.raldeno.server.RaldenoServer.Req;
import com.raldeno.server.Store.Advert;
import com.raldeno.server.Store.Campaign;
import com.raldeno.server.Store.Note;
import com.raldeno.server.Store.Prize;
import com.raldeno.server.Store.Product;
import com.raldeno.server.Store.User;
import com.raldeno.server.Store.Win;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.raldeno.server.Store.map;

class Api {

    private static final Pattern ID = Pattern.compile("/(\\d+)(?=\\.json$|/|$)");
    private static final String[] PROFILE_FIELDS = {"firstName", "lastName", "nickname", "city", "gender"};

    private final Store s;

    Api(Store store) {
        this.s = store;
    }

    /** Routes one request; numeric path parts become {id}. */
    Object call(Req r) throws IOException {
        if (r.method.equals("GET") && r.path.startsWith("/users/fbId/")) return byFacebookId(r);
        Matcher m = ID.matcher(r.path);
        long id = m.find() ? Long.parseLong(m.group(1)) : 0;
        String route = r.method + " " + ID.matcher(r.path).replaceFirst("/{id}");
        switch (route) {
            case "POST /users/anonymous.json": return anonymous(r);
            case "POST /users/login.json": return login(r);
            case "POST /users/passwordReset.json": return passwordReset(r);
            case "POST /users/emailCheck.json": return emailCheck(r);
            case "GET /users/{id}.json": return s.profile(s.auth(r.q("token"), id));
            case "POST /users/{id}.json": return signUp(r, id);
            case "PUT /users/{id}.json": return updateProfile(r, id);
            case "DELETE /users/{id}": return deleteUser(r, id);
            case "GET /users/{id}/nutsCount.json": return nutsCount(r, id);
            case "POST /users/{id}/resendVerification.json": return resendVerification(r, id);
            case "POST /users/{id}/password.json": return changePassword(r, id);
            case "POST /users/{id}/paypalEmail.json": return payPal(r, id);
            case "POST /users/{id}/code.json": return code(r, id);
            case "POST /users/{id}/image": return profileImage(r, id);
            case "POST /users/{id}/ridGcm.json": s.auth(r.str("token"), id).gcmId = r.str("registrationId"); return null;
            case "GET /users/{id}/notifications.json": return notifications(r, id);
            case "GET /users/{id}/notifications/count.json": return notificationCount(r, id);
            case "GET /users/{id}/profile.json": return profilePage(r, id);
            case "GET /users/{id}/socialInviteInfo.json": return socialInvite(r, id);
            case "PUT /users/{id}/options/notifications.json": return notificationOptions(r, id);
            case "GET /users/{id}/infoTerms.json": s.auth(r.q("token"), id); return Store.text(s.terms, r.q("lang"));
            case "GET /users/{id}/infoFaqs.json": s.auth(r.q("token"), id); return Store.text(s.faq, r.q("lang"));
            case "POST /users/{id}/socialLike.json": return social(r, id, "LIKE");
            case "POST /users/{id}/socialAppDownload.json": return social(r, id, "APP_DOWNLOAD");
            case "POST /users/{id}/socialRate.json": return social(r, id, "RATE");
            case "POST /users/{id}/fb.json": return facebookSignUp(r, id);
            case "GET /tickets.json": return tickets(r);
            case "GET /tickets/details.json": return ticketDetails(r);
            case "GET /tickets/scratch.json": return scratch(r);
            case "POST /tickets/share.json": return share(r);
            case "GET /wins.json": return wins(r);
            case "GET /wins/details.json": return s.winDetails(s.auth(r.q("token")), s.win(r.qLong("winId"), s.auth(r.q("token"))));
            case "GET /wins/{id}/giftToken.json": return giftToken(r, id);
            case "POST /wins/{id}/claim.json": return claim(r, id);
            case "POST /wins/{id}/favorite.json": s.win(id, s.auth(r.str("token"))).favourite ^= true; return null;
            case "POST /wins/{id}/redeem.json":
            case "POST /wins/{id}/redeemEan.json":
            case "POST /wins/{id}/redeemPin.json":
            case "POST /wins/{id}/redeemCode.json":
            case "POST /wins/{id}/redeemLink.json":
            case "POST /wins/{id}/redeemShip.json": return redeem(r, id, route.substring(route.lastIndexOf('/') + 1));
            case "POST /wins/{id}/discard.json": return discard(r, id);
            case "POST /wins/{id}/cashback": return cashback(r, id);
            case "GET /winners.json": return winners(r);
            case "GET /winners/details.json": return winnersDetails(r);
            case "GET /countries.json": return countries(r);
            case "GET /tutorials.json": return tutorials(r);
            case "POST /kpi/logBatch": return kpi(r);
            default: throw new HttpError(404, "unknown endpoint " + route);
        }
    }

    // ---- users

    private static boolean validEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    String verifyLink(User u) {
        return s.printBase + "/verify/" + u.verifyToken;
    }

    /** Issues a verification link (no mail is sent: it is printed). */
    private void sendVerification(User u) {
        u.verifyToken = UUID.randomUUID().toString();
        System.out.println("verification link for " + (u.pendingEmail != null ? u.pendingEmail : u.email) + ": " + verifyLink(u));
    }

    /** GET /verify/{token}: marks the user verified and makes a pending e-mail the e-mail. */
    String verify(String token) {
        for (User u : s.users) {
            if (token.equals(u.verifyToken)) {
                u.verified = true;
                if (u.pendingEmail != null) u.email = u.pendingEmail;
                u.pendingEmail = null;
                u.verifyToken = null;
                return "Verified: " + u.email;
            }
        }
        throw new HttpError(404, "unknown link");
    }

    private User newUser() {
        User u = new User();
        u.id = s.nextId++;
        u.token = UUID.randomUUID().toString();
        u.nuts = s.settings.anonymousNuts;
        u.registered = Store.today();
        u.remainingUpdateNutsBonus = s.settings.totalUpdateNutsBonus;
        u.termsSeen = s.settings.termsVersion;
        u.notifications = Store.defaultNotifications();
        s.users.add(u);
        return u;
    }

    private Object anonymous(Req r) {
        User u = newUser();
        u.signupId = r.str("signupId");
        return s.user(u);
    }

    private Object login(Req r) {
        User u = s.userBy("email", r.str("email"));
        if (u == null) throw new HttpError(404, "no such account");
        if (u.password == null || !u.password.equals(r.str("password"))) throw new HttpError(400, "wrong password");
        Long anonymousId = r.num("anonymousUserId");
        User anonymous = anonymousId == null ? null : s.user(anonymousId);
        if (anonymous != null && anonymous.token.equals(r.str("token"))) takeOverWins(anonymous, u);
        return s.profile(u);
    }

    /** A login from the anonymous user takes its wins over to the account: a goody won before is saved. */
    private void takeOverWins(User anonymous, User account) {
        if (!anonymous.anonymous || anonymous == account) return;
        for (Win w : s.wins) if (w.userId == anonymous.id) w.userId = account.id;
        anonymous.reachedWinId = null;
    }

    private Object passwordReset(Req r) {
        User u = s.userBy("email", r.str("email"));
        if (u == null) throw new HttpError(404, "e-mail not registered");
        System.out.println("password reset requested for " + u.email + " (password: " + u.password + ")");
        return null;
    }

    private boolean emailUsed(String email, User except) {
        for (User u : s.users)
            if (u != except && (email.equalsIgnoreCase(u.email) || email.equalsIgnoreCase(u.pendingEmail))) return true;
        return false;
    }

    private Object emailCheck(Req r) {
        String email = r.str("email");
        if (!validEmail(email) || emailUsed(email, null)) throw new HttpError(400, "e-mail invalid or taken");
        return null;
    }

    /** Friend sign-up through an invitation: both get their award, once. */
    private void referral(User u, Long inviterId) {
        User inviter = inviterId == null ? null : s.user(inviterId);
        if (inviter == null || inviter == u || !u.done.add("referral")) return;
        s.credit(inviter, s.settings.inviterNutsAward);
        inviter.friendsInvited++;
        inviter.hasInvited = true;
        s.notify(inviter, "NUTS", "Friend joined", "$$1$$ signed up with your invitation.",
                u.nickname != null ? u.nickname : "A friend", "USER_PROFILE", u.id);
        s.credit(u, s.settings.inviteeNutsAward);
    }

    private Object signUp(Req r, long id) {
        User u = s.auth(r.str("token"), id);
        String email = r.str("email"), nickname = r.str("nickname"), password = r.str("password");
        if (!u.anonymous) throw new HttpError(489, "already registered", map("email", u.email));
        if (!validEmail(email) || nickname == null || nickname.trim().length() < 3 || password == null
                || password.length() < 6) throw new HttpError(400, "wrong data");
        if (emailUsed(email, u)) throw new HttpError(489, "account exists", map("email", email));
        u.anonymous = false;
        u.emailUser = true;
        u.verified = false;
        u.email = email;
        u.nickname = nickname;
        u.password = password;
        u.signupId = r.str("signupId");
        u.registered = Store.today();
        u.reachedWinId = null; // the goody won while anonymous is saved with the account
        referral(u, r.num("referralUserId"));
        sendVerification(u);
        return s.user(u);
    }

    private Object facebookSignUp(Req r, long id) {
        User u = s.auth(r.str("token"), id);
        String fb = r.str("facebookId");
        if (fb == null) throw new HttpError(400, "no facebookId");
        User owner = s.userBy("fb", fb);
        if (owner != null) {
            takeOverWins(u, owner);
            return s.user(owner);
        }
        u.facebookId = fb;
        u.facebookUser = true;
        if (u.anonymous) {
            u.anonymous = false;
            u.verified = true;
            u.registered = Store.today();
            u.reachedWinId = null;
            referral(u, r.num("referralUserId"));
        }
        u.firstName = r.str("firstName");
        u.lastName = r.str("lastName");
        u.gender = r.str("gender");
        if (r.json().has("birthDate")) u.birthDate = r.json().getAsJsonObject("birthDate");
        u.signupId = r.str("signupId");
        return s.user(u);
    }

    private Object byFacebookId(Req r) {
        User u = s.userBy("fb", r.path.substring("/users/fbId/".length()).replace(".json", ""));
        if (u == null) throw new HttpError(404, "no such account");
        return s.profile(u);
    }

    /** Each field filled for the first time earns nutsPerField while the update bonus lasts. */
    private Object updateProfile(Req r, long id) {
        User u = s.auth(r.str("token"), id);
        String fb = r.str("facebookId");
        User owner = s.userBy("fb", fb);
        if (owner != null && owner != u) throw new HttpError(490, "Facebook id linked to another account");
        int filled = 0;
        try {
            for (String f : PROFILE_FIELDS) {
                String v = r.str(f);
                if (v == null || v.isEmpty()) continue;
                java.lang.reflect.Field field = User.class.getDeclaredField(f);
                Object old = field.get(u);
                if (old == null || old.toString().isEmpty()) filled++;
                field.set(u, v);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (r.json().has("birthDate") && r.json().get("birthDate").isJsonObject()) {
            if (u.birthDate == null) filled++;
            u.birthDate = r.json().getAsJsonObject("birthDate");
        }
        if (fb != null) {
            u.facebookId = fb;
            u.facebookUser = true;
        }
        int award = Math.min(filled * s.settings.nutsPerField, u.remainingUpdateNutsBonus);
        u.remainingUpdateNutsBonus -= award;
        s.credit(u, award);
        return s.nutsAwarded(0, award);
    }

    private Object deleteUser(Req r, long id) {
        User u = s.auth(r.q("token"), id);
        s.users.remove(u);
        s.wins.removeIf(w -> w.userId == u.id);
        s.notifications.removeIf(n -> n.userId == u.id);
        return null;
    }

    /** The first call of a day credits the daily nuts. */
    private Object nutsCount(Req r, long id) {
        User u = s.auth(r.q("token"), id);
        int given = 0;
        if (u.lastDaily != Store.today()) {
            u.lastDaily = Store.today();
            given = s.settings.dailyNuts;
            s.credit(u, given);
        }
        return map("nutsCount", u.nuts, "dailyNutsGivenAmount", given);
    }

    private Object resendVerification(Req r, long id) {
        User u = s.auth(r.str("token"), id);
        String email = r.str("email");
        if (!validEmail(email)) throw new HttpError(400, "wrong data");
        if (emailUsed(email, u)) throw new HttpError(489, "e-mail taken");
        u.pendingEmail = email.equalsIgnoreCase(u.email) ? null : email;
        sendVerification(u);
        return null;
    }

    private Object changePassword(Req r, long id) {
        User u = s.auth(r.str("token"), id);
        String next = r.str("newPassword");
        if (u.password == null || !u.password.equals(r.str("currentPassword")) || next == null || next.length() < 6)
            throw new HttpError(400, "wrong password");
        u.password = next;
        return null;
    }

    /** PayPal payout of the whole cashback balance once it reaches the minimum. */
    private Object payPal(Req r, long id) {
        User u = s.auth(r.str("token"), id);
        String email = r.str("email");
        if (!validEmail(email) || u.cashbackBalance < s.settings.cashbackMinimumAmount)
            throw new HttpError(400, "wrong PayPal data or balance too low");
        u.paypalEmail = email;
        u.cashEarned += u.cashbackBalance;
        u.cashbackBalance = 0;
        System.out.println("PayPal payout to " + email + " of user " + u.id);
        return null;
    }

    private Object code(Req r, long id) {
        User u = s.auth(r.str("token"), id);
        String text = r.str("code");
        for (Store.Code c : s.codes) {
            if (c.code.equalsIgnoreCase(text == null ? "" : text.trim())) {
                if (!u.done.add("code:" + c.code)) break;
                s.credit(u, c.value);
                u.hasEnteredReferralCode = true;
                s.notify(u, "NUTS", "Code redeemed", "Code " + c.code + " gave you " + c.value + " nuts.");
                return map("codeType", "AWARD_NUTS", "value", String.valueOf(c.value));
            }
        }
        throw new HttpError(489, "wrong or used code");
    }

    private Object profileImage(Req r, long id) throws IOException {
        User u = s.auth(r.q("token"), id);
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(r.part("image")));
        if (img == null) throw new HttpError(400, "not an image");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        String name = "upload-" + s.nextId++;
        s.uploads.put(name, png.toByteArray());
        u.image = name + ":" + img.getWidth() + "x" + img.getHeight();
        return null;
    }

    /** Newest first; the list shows the read state before this call, then all are marked read. */
    private Object notifications(Req r, long id) {
        User u = s.auth(r.q("token"), id);
        List<Note> mine = new ArrayList<>();
        for (Note n : s.notifications) if (n.userId == u.id) mine.add(n);
        mine.sort(Comparator.comparingLong((Note n) -> n.created).reversed());
        List<Object> out = new ArrayList<>();
        for (Note n : mine) {
            out.add(s.note(n));
            n.read = true;
        }
        return out;
    }

    private Object notificationCount(Req r, long id) {
        User u = s.auth(r.q("token"), id);
        int count = 0;
        for (Note n : s.notifications) if (n.userId == u.id && !n.read) count++;
        boolean termsUpdated = u.termsSeen < s.settings.termsVersion;
        u.termsSeen = s.settings.termsVersion;
        return map("count", count, "termsUpdated", termsUpdated);
    }

    private Object profilePage(Req r, long profileId) {
        User viewer = s.auth(r.q("token"), r.qLong("userId"));
        User u = s.user(profileId);
        if (u == null) throw new HttpError(404, "no such user");
        return s.profilePage(u, u == viewer);
    }

    private Object socialInvite(Req r, long id) {
        s.auth(r.q("token"), id);
        return map("image", s.image(s.socialInvite.get("image").getAsString()),
                "linkUrl", s.socialInvite.get("linkUrl").getAsString(), "text", s.socialInvite.get("text").getAsString());
    }

    private Object notificationOptions(Req r, long id) {
        User u = s.auth(r.str("token"), id);
        JsonObject n = r.json().getAsJsonObject("notifications");
        for (String f : Store.NOTIFICATION_FLAGS) if (n != null && n.has(f)) u.notifications.put(f, n.get(f).getAsBoolean());
        return null;
    }

    /** Like, rate and app download pay once each (an advert's own award when one is named). */
    private Object social(Req r, long id, String type) {
        User u = s.auth(r.str("token"), id);
        Long advertId = r.num("advertId");
        Advert advert = null;
        for (Advert a : s.adverts) if (advertId != null && a.advertId == advertId) advert = a;
        if (advertId != null && advert == null) throw new HttpError(404, "no advert " + advertId);
        boolean first;
        int award;
        if (type.equals("LIKE")) {
            first = !u.hasLikedFb;
            u.hasLikedFb = true;
            award = s.settings.likeFbNutsAward;
        } else if (type.equals("RATE")) {
            first = !u.hasRated;
            u.hasRated = true;
            award = s.settings.rateNutsAward;
        } else {
            if (advert == null) throw new HttpError(400, "no advertId");
            first = !u.done.contains("advert:" + advertId);
            award = s.settings.appDownloadNutsAward;
        }
        if (advert != null) first &= u.done.add("advert:" + advertId);
        if (first) s.credit(u, advert != null ? advert.award : award);
        return null;
    }

    // ---- tickets

    private boolean running(Campaign c) {
        return c.start <= Store.today() && c.end >= Store.today();
    }

    private boolean advertDone(User u, Advert a) {
        return u.done.contains("advert:" + a.advertId) || (a.type.equals("LIKE") && u.hasLikedFb)
                || (a.type.equals("RATE") && u.hasRated);
    }

    private Object tickets(Req r) {
        User u = s.auth(r.q("token"), r.qLong("userId"));
        Double lat = r.qDouble("lat"), lng = r.qDouble("lng");
        List<Campaign> list = new ArrayList<>();
        String filter = r.q("ticketFilter") == null ? "DEFAULT" : r.q("ticketFilter");
        for (Campaign c : s.campaigns) {
            if (r.q("campaignId") != null ? c.id == r.qLong("campaignId")
                    : running(c) && (!filter.equals("NEARBY") || s.stores(c).size() > 0) && (!filter.equals("ONLINE") || c.online))
                list.add(c);
        }
        if (filter.equals("START_DATE")) list.sort(Comparator.comparingLong((Campaign c) -> c.start).reversed());
        if (filter.equals("NEARBY") && lat != null && lng != null)
            list.sort(Comparator.comparingDouble(c -> Store.distance(s.stores(c), lat, lng)));
        List<Object> out = new ArrayList<>();
        for (Campaign c : list) out.add(s.ticket(u, c, lat, lng));
        if (r.q("campaignId") == null && filter.equals("DEFAULT"))
            for (Advert a : s.adverts) if (!advertDone(u, a)) out.add(s.advertTicket(a));
        return out;
    }

    private Object ticketDetails(Req r) {
        User u = s.auth(r.q("token"), r.qLong("userId"));
        Campaign c = s.campaign(r.qLong("campaignId"));
        if (c.ticketsLeft <= 0) throw new HttpError(489, "no tickets left");
        return s.ticketDetails(u, c);
    }

    /**
     * Buying and scratching a ticket: charges its nuts and draws win or lose. A retry (header raldeno_retry
     * above 0) gets the last result for that user and campaign instead of a second charge.
     */
    private Object scratch(Req r) {
        User u = s.auth(r.q("token"), r.qLong("userId"));
        Campaign c = s.campaign(r.qLong("campaignId"));
        String key = u.id + ":" + c.id;
        int retry = 0;
        try {
            retry = r.retry == null ? 0 : Integer.parseInt(r.retry.trim());
        } catch (NumberFormatException ignored) {
        }
        if (retry > 0 && s.lastScratch.containsKey(key)) return s.lastScratch.get(key);
        if (c.ticketsLeft <= 0) throw new HttpError(489, "scratched out");
        if (!Store.scratchable(s.ticketType(u, c))) throw new HttpError(400, "ticket not scratchable: " + s.ticketType(u, c));
        u.nuts -= c.nutsRequired;
        u.scratchesCount++;
        c.ticketsLeft--;
        s.scratchedOn.put(key, Store.today());
        List<Prize> left = new ArrayList<>();
        for (Prize p : c.prizes) if (p.quantity > 0) left.add(p);
        Map<String, Object> result = map("productTicketQueueMemberId", s.nextId++, "orientation", "LANDSCAPE",
                "scratchImage", s.image(c.scratch));
        if (!left.isEmpty() && s.random.nextDouble() < c.winChance) {
            Prize prize = left.get(s.random.nextInt(left.size()));
            prize.quantity--;
            Product p = s.product(prize.productId);
            Win w = new Win();
            w.id = s.nextId++;
            w.userId = u.id;
            w.productId = p.id;
            w.campaignId = c.id;
            w.status = "OPEN";
            w.created = System.currentTimeMillis();
            w.until = Store.today() + p.validDays;
            s.wins.add(w);
            if (u.anonymous) u.reachedWinId = w.id;
            s.notify(u, "GOODIES", "Goody won", "You won $$1$$.", p.title, "GOODY_SELECTED", w.id);
            result.putAll(map("outcome", "WIN", "nutsWon", 0, "winId", w.id,
                    "scratchResultImage", s.image(Store.resized(p.images.get(0), c.scratch)),
                    "scratchOutcomeImage", s.image(p.images.get(0))));
        } else {
            int nuts = c.loseNuts[s.random.nextInt(c.loseNuts.length)];
            if (nuts < 0) nuts = -Math.min(-nuts, u.nuts);
            s.credit(u, nuts);
            result.putAll(map("outcome", "LOSE", "nutsWon", nuts, "winId", 0,
                    "scratchResultImage", s.image(c.lose), "scratchOutcomeImage", s.image(c.lose)));
            if (c.buyNow != null) {
                JsonObject b = c.buyNow;
                result.putAll(map("productImage", s.image(s.mainProduct(c).images.get(0)),
                        "shopLink", b.get("shopLink").getAsString(), "buyNowTitle", b.get("title").getAsString(),
                        "buyNowText", b.get("text").getAsString(), "buyNowButtonBuy", b.get("buy").getAsString(),
                        "buyNowButtonCancel", b.get("cancel").getAsString()));
            }
        }
        s.lastScratch.put(key, result);
        return result;
    }

    /** The first share of a campaign or a win by the user earns the campaign's share award. */
    private Object share(Req r) {
        Long userId = r.num("userId"), campaignId = r.num("campaignId"), winId = r.num("winId");
        User u = userId == null ? s.auth(r.str("token")) : s.auth(r.str("token"), userId);
        Campaign c = campaignId != null ? s.campaign(campaignId)
                : winId != null ? s.campaign(s.win(winId, u).campaignId) : null;
        if (c == null) throw new HttpError(400, "nothing to share");
        if (u.done.add(campaignId != null ? "share:c" + campaignId : "share:w" + winId)) s.credit(u, c.shareNutsAward);
        return null;
    }

    // ---- wins

    private boolean matches(String filter, Win w) {
        Product p = s.product(w.productId);
        String status = s.winStatus(w);
        boolean open = status.equals("OPEN");
        switch (filter == null ? "" : filter) {
            case "RUNNING": return open;
            case "ENDING": return open && w.until - Store.today() <= s.settings.expiringSoonDays;
            case "NEARBY": return open && p.stores.size() > 0;
            case "ONLINE": return open && (p.onlineShopUrl != null || p.redeemLink != null);
            case "REDEEMED": case "EXPIRED": case "PENDING": return status.equals(filter);
            default: return true;
        }
    }

    private Object wins(Req r) {
        User u = s.auth(r.q("token"), r.qLong("userId"));
        Double lat = r.qDouble("lat"), lng = r.qDouble("lng");
        boolean favourites = "true".equals(r.q("favourites"));
        List<Win> list = new ArrayList<>();
        for (Win w : s.wins) {
            if (w.userId != u.id) continue;
            if (r.q("winId") != null ? w.id == r.qLong("winId")
                    : (!favourites || w.favourite) && matches(r.q("ticketFilter"), w)) list.add(w);
        }
        list.sort(Comparator.comparingLong((Win w) -> w.created).reversed());
        if ("NEARBY".equals(r.q("ticketFilter")) && lat != null && lng != null)
            list.sort(Comparator.comparingDouble(w -> Store.distance(s.product(w.productId).stores, lat, lng)));
        List<Object> out = new ArrayList<>();
        for (Win w : list) out.add(s.win(w, lat, lng));
        return out;
    }

    private Object giftToken(Req r, long id) {
        Win w = s.win(id, s.auth(r.q("token"), r.qLong("userId")));
        if (!s.winStatus(w).equals("OPEN")) throw new HttpError(400, "only open wins can be gifted");
        if (w.giftToken == null) w.giftToken = UUID.randomUUID().toString();
        return w.giftToken;
    }

    /** A matching gift token moves the win to the claimer. */
    private Object claim(Req r, long id) {
        User claimer = s.auth(r.str("token"), r.num("userId") == null ? 0 : r.num("userId"));
        Win w = s.win(id, null);
        if (w.giftToken == null || !w.giftToken.equals(r.str("giftToken"))) throw new HttpError(404, "unknown gift");
        if (w.userId == claimer.id) return null;
        User giver = s.user(w.userId);
        w.userId = claimer.id;
        w.giftToken = null;
        w.favourite = false;
        String title = s.product(w.productId).title;
        s.notify(claimer, "GOODIES", "Gift received", "You received $$1$$.", title, "GOODY_SELECTED", w.id);
        if (giver != null) s.notify(giver, "GOODIES", "Gift accepted", "$$1$$ accepted your gift " + title + ".",
                claimer.nickname != null ? claimer.nickname : "A friend", "USER_PROFILE", claimer.id);
        return null;
    }

    /** Marks an open win REDEEMED and awards its nuts; a win redeemed before earns nothing more. */
    private int markRedeemed(User u, Win w, Product p) {
        String status = s.winStatus(w);
        if (status.equals("REDEEMED")) return 0;
        if (!status.equals("OPEN")) throw new HttpError(400, "win is " + status);
        w.status = "REDEEMED";
        w.redeemed = Store.today();
        w.redeemedMs = System.currentTimeMillis();
        u.goodiesRedeemed++;
        s.credit(u, p.redeemNutsAward);
        return p.redeemNutsAward;
    }

    private Object redeem(Req r, long id, String kind) {
        User u = s.auth(r.str("token"));
        Win w = s.win(id, u);
        Product p = s.product(w.productId);
        if (!u.verified) {
            u.reachedVerify = true;
            throw new HttpError(492, "verify your e-mail first");
        }
        String email = r.str("email") != null && !r.str("email").isEmpty() ? r.str("email") : u.email;
        int award;
        switch (kind) {
            case "redeem.json":
                if (p.redeemType.equals("PIN")) {
                    if (!s.winStatus(w).equals("OPEN")) throw new HttpError(400, "win is " + s.winStatus(w));
                    return s.nutsAwarded(0, 0);
                }
                award = markRedeemed(u, w, p);
                break;
            case "redeemEan.json":
                if (r.str("email") != null) w.email = r.str("email");
                markRedeemed(u, w, p);
                return null;
            case "redeemPin.json":
                if (p.pin == null || !p.pin.equals(r.str("pin"))) throw new HttpError(489, "wrong PIN");
                award = markRedeemed(u, w, p);
                break;
            case "redeemShip.json":
                Long postalCode = r.num("postalCode"), countryId = r.num("countryId");
                boolean country = false;
                for (Store.Country c : s.countries) country |= countryId != null && c.id == countryId;
                if (!country || postalCode == null || postalCode <= 0 || blank(r.str("name")) || blank(r.str("street"))
                        || blank(r.str("city"))) throw new HttpError(400, "address data not correct");
                JsonObject ship = new JsonObject();
                for (String f : new String[]{"name", "street", "postalCode", "city", "countryId", "email", "phone"})
                    if (r.json().has(f)) ship.add(f, r.json().get(f));
                u.shipInfo = ship;
                award = markRedeemed(u, w, p);
                break;
            default: // redeemCode.json, redeemLink.json
                if (blank(email)) throw new HttpError(489, "e-mail needed");
                w.email = email;
                award = markRedeemed(u, w, p);
        }
        return s.nutsAwarded(award, award);
    }

    private static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }

    /** Drops a win (an anonymous user's unsaved goody) and gives its prize back. */
    private Object discard(Req r, long id) {
        User u = s.auth(r.str("token"), r.num("userId") == null ? 0 : r.num("userId"));
        Win w = s.win(id, u);
        s.wins.remove(w);
        if (u.reachedWinId != null && u.reachedWinId == w.id) u.reachedWinId = null;
        for (Campaign c : s.campaigns)
            if (c.id == w.campaignId) for (Prize p : c.prizes) if (p.productId == w.productId) { p.quantity++; break; }
        return null;
    }

    /** The receipt photo of an open cashback win: the win goes PENDING (in review). */
    private Object cashback(Req r, long id) {
        User u = s.auth(r.q("token"));
        Win w = s.win(id, u);
        if (!"CASHBACK".equals(s.product(w.productId).redeemType) || !s.winStatus(w).equals("OPEN"))
            throw new HttpError(400, "no open cashback win");
        s.uploads.put("receipt-" + w.id, r.part("image"));
        w.status = "PENDING";
        return null;
    }

    // ---- winners and others

    /** One row per product that has wins, newest win first; winners = the users who won it. */
    private Object winners(Req r) {
        s.auth(r.q("token"), r.qLong("userId"));
        List<Win> all = new ArrayList<>(s.wins);
        all.sort(Comparator.comparingLong((Win w) -> w.created).reversed());
        Map<Long, List<Object>> rows = new LinkedHashMap<>();
        Map<Long, List<Long>> seen = new LinkedHashMap<>();
        for (Win w : all) {
            User u = s.user(w.userId);
            if (u == null) continue;
            List<Object> winners = rows.computeIfAbsent(w.productId, k -> new ArrayList<>());
            if (seen.computeIfAbsent(w.productId, k -> new ArrayList<>()).contains(u.id)) continue;
            seen.get(w.productId).add(u.id);
            winners.add(map("id", u.id, "name", u.nickname != null ? u.nickname : "Guest " + u.id, "image", s.image(u.image)));
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Long, List<Object>> e : rows.entrySet()) {
            Product p = s.product(e.getKey());
            out.add(map("productId", p.id, "headline", p.title, "image", s.image(p.images.get(0)),
                    "activeUserPosition", 0, "winners", e.getValue()));
        }
        return out;
    }

    private Object winnersDetails(Req r) {
        s.auth(r.q("token"), r.qLong("userId"));
        Product p = s.product(r.qLong("productId"));
        Map<String, Object> m = s.companyDescription(p.companyId);
        m.putAll(map("description", p.description, "images", s.images(p.images), "moreInfoUrl", p.moreInfoUrl,
                "companyImage", s.image(s.company(p.companyId).logo)));
        return m;
    }

    private Object countries(Req r) {
        List<Object> out = new ArrayList<>();
        for (Store.Country c : s.countries) out.add(map("id", c.id, "name", Store.text(c.name, r.q("lang"))));
        return out;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    /** The tutorials of versions after updatedFrom (all without it). */
    private Object tutorials(Req r) {
        String from = r.q("updatedFrom"), lang = r.q("language");
        List<Object> out = new ArrayList<>();
        for (Store.Tutorial t : s.tutorials)
            if (from == null || compareVersions(t.since, from) > 0)
                out.add(map("headline", Store.text(t.headline, lang), "description", Store.text(t.description, lang),
                        "color", t.color, "image", s.image(t.image)));
        return out;
    }

    private Object kpi(Req r) {
        JsonElement events = r.json().get("events");
        s.kpi.add(r.json());
        System.out.println("kpi batch of user " + r.str("userId") + ": " + (events != null && events.isJsonArray()
                ? events.getAsJsonArray().size() : 0) + " events");
        return null;
    }
}
