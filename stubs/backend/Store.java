package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in backend's data, in memory: seeded from one data file (cities, schools, colleges,
 * activity types, activities with begin times relative to today, the app version record), then
 * changed only by the calls. Every reply is computed here; {@link Backend} only speaks HTTP.
 */
final class Store {
	static final int PAGE = 10;
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final DateTimeFormatter INPUT = DateTimeFormatter.ofPattern("yyyy-M-d H:m[:s]");
	private static final Pattern MAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	private static final Pattern PWD = Pattern.compile("[A-Za-z0-9]+");

	/** The parameters of one call: GET query and POST form merged, every value of a name kept. */
	static final class Req {
		final Map<String, List<String>> values = new HashMap<>();

		void add(String name, String value) {
			values.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
		}

		/** First non-blank value of name, trimmed, or null. */
		String str(String name) {
			for (String v : values.getOrDefault(name, List.of()))
				if (v != null && !v.trim().isEmpty())
					return v.trim();
			return null;
		}

		Long lng(String name) {
			try {
				String s = str(name);
				return s == null ? null : Long.valueOf(s);
			} catch (NumberFormatException e) {
				return null;
			}
		}

		List<String> all(String name) {
			return values.getOrDefault(name, List.of());
		}
	}

	static final class City { long id; String name, letter; }
	static final class School { long id, cityId; String name; final Map<Long, String> colleges = new LinkedHashMap<>(); }
	static final class User { long id, schId, coId; int year; String mail, pwd, name, pic = ""; boolean sex = true; }
	static final class Act {
		long id, typeId, schId, seq;
		Long owner;
		int views;
		String title, addr, org, per, body, level;
		LocalDateTime begin, end;
		final List<String> imgs = new ArrayList<>();
	}
	/** a→b in call order: a mark (user→activity), a follow (fan→user; seen once the followed saw it), a visit. */
	static final class Rel {
		final long a, b;
		boolean seen;
		Rel(long a, long b) { this.a = a; this.b = b; }
	}
	/** A letter (from→to) or a notice (to: its receiver, from: whose action it tells of). */
	static final class Msg {
		long from, to;
		String text;
		LocalDateTime time = LocalDateTime.now();
		boolean read;
	}

	private final Map<Long, City> cities = new LinkedHashMap<>();
	private final Map<Long, School> schools = new LinkedHashMap<>();
	private final Map<Long, String> types = new LinkedHashMap<>();
	private final Map<Long, Act> acts = new LinkedHashMap<>();
	private final Map<Long, User> users = new LinkedHashMap<>();
	private final List<Rel> marks = new ArrayList<>(), follows = new ArrayList<>();
	private final List<Rel> profileVisits = new ArrayList<>(), actVisits = new ArrayList<>();
	private final List<Msg> letters = new ArrayList<>(), notices = new ArrayList<>();
	private final List<String> feedback = new ArrayList<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private JSONObject version;
	private long nextUser = 1, nextAct = 1, nextUpload = 1, seq = 1;

	static Store load(String path) throws IOException {
		try {
			JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
			Store s = new Store();
			JSONArray a = seed.getJSONArray("cities");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				City c = new City();
				c.id = o.getLong("id");
				c.name = o.getString("name");
				c.letter = o.getString("letter");
				s.cities.put(c.id, c);
			}
			a = seed.getJSONArray("types");
			for (int i = 0; i < a.length(); i++)
				s.types.put(a.getJSONObject(i).getLong("id"), a.getJSONObject(i).getString("name"));
			a = seed.getJSONArray("schools");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				School sc = new School();
				sc.id = o.getLong("id");
				sc.cityId = o.getLong("city");
				sc.name = o.getString("name");
				JSONArray cols = o.getJSONArray("colleges");
				for (int j = 0; j < cols.length(); j++)
					sc.colleges.put(cols.getJSONArray(j).getLong(0), cols.getJSONArray(j).getString(1));
				s.schools.put(sc.id, sc);
			}
			a = seed.getJSONArray("activities");
			LocalDate today = LocalDate.now();
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				Act act = new Act();
				act.title = o.getString("title");
				act.typeId = o.getLong("type");
				act.schId = o.getLong("school");
				LocalDate day = today.plusDays(o.getInt("day"));
				act.begin = day.atTime(LocalTime.parse(o.getString("begin")));
				act.end = o.has("end") ? day.atTime(LocalTime.parse(o.getString("end"))) : null;
				act.addr = o.optString("addr");
				act.org = o.optString("org");
				act.body = o.optString("detail");
				s.addAct(act);
			}
			s.version = seed.getJSONObject("version");
			return s;
		} catch (JSONException e) {
			throw new IOException("bad seed file " + path + ": " + e.getMessage(), e);
		}
	}

	// ---------------------------------------------------------------- dispatch

	/** The reply to data_url + name: a JSONObject, a JSONArray or plain text; null for an unknown name. */
	synchronized Object handle(String name, Req r) {
		switch (name) {
		case "all_city": return allCity();
		case "sch": return schools(r);
		case "co": return colleges(r);
		case "reg": return register(r);
		case "login": return login(r);
		case "user_info": return userInfo(r);
		case "home": return home(r);
		case "visit": return visit(r);
		case "visitor_user": return visitorUser(r);
		case "app_version": return o("error", 0, "version", version.optLong("version"), "desc", version.optString("desc"), "link", version.optString("link"));
		case "feedback_save": return feedbackSave(r);
		case "act_load":
		case "act_more": return actList(r, true);
		case "xuanjiang": return actList(r, false);
		case "huodong_detail": return detail(r);
		case "visitor_act": return visitorAct(r);
		case "mark_act": return mark(r);
		case "my_mark_huodong": return myMarks(r);
		case "my_fabu_huodong": return myPublished(r);
		case "del_act": return delAct(r);
		case "act_save": return actSave(r);
		case "save_act_img": return saveActImg(r);
		case "friend_op": return friendOp(r);
		case "my_fensi": return fans(r);
		case "my_focus": return focusList(r);
		case "sixin_save": return letterSave(r);
		case "my_sixin": return letterList(r);
		case "my_sixindetail": return letterDetail(r);
		case "my_xiaoxi": return noticeList(r);
		default: return null;
		}
	}

	/** Keeps an uploaded file; returns the path base_url serves it under. */
	synchronized String saveUpload(String fileName, byte[] data) {
		String ext = "";
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		if (dot >= 0) {
			String e = fileName.substring(dot + 1).replaceAll("[^A-Za-z0-9]", "");
			if (!e.isEmpty() && e.length() <= 5)
				ext = "." + e.toLowerCase();
		}
		String name = "f" + (nextUpload++) + ext;
		uploads.put(name, data);
		return "/upload/" + name;
	}

	synchronized byte[] upload(String name) {
		return uploads.get(name);
	}

	// ---------------------------------------------------------------- places and accounts

	private JSONArray allCity() {
		JSONArray a = new JSONArray();
		for (City c : cities.values())
			a.put(o("id", c.id, "name", c.name, "letter", c.letter));
		return a;
	}

	private JSONArray schools(Req r) {
		JSONArray a = new JSONArray();
		Long city = r.lng("cityId");
		for (School s : schools.values())
			if (city != null && s.cityId == city)
				a.put(o("id", s.id, "name", s.name));
		return a;
	}

	private JSONArray colleges(Req r) {
		JSONArray a = new JSONArray();
		School s = r.lng("schoolId") == null ? null : schools.get(r.lng("schoolId"));
		if (s != null)
			s.colleges.forEach((id, name) -> a.put(o("id", id, "name", name)));
		return a;
	}

	private JSONObject register(Req r) {
		String mail = r.str("usrMail"), pwd = r.all("usrPwd").isEmpty() ? "" : r.all("usrPwd").get(0);
		String rePwd = r.all("rePwd").isEmpty() ? "" : r.all("rePwd").get(0), name = r.str("usrName");
		School school = r.lng("schId") == null ? null : schools.get(r.lng("schId"));
		int error = mail == null ? 1 : !MAIL.matcher(mail).matches() ? 2 : userByMail(mail) != null ? 3
				: pwd.length() < 6 || pwd.length() > 16 ? 4 : !PWD.matcher(pwd).matches() ? 5
				: !pwd.equals(rePwd) ? 6 : name == null ? 7 : school == null ? 8 : 0;
		if (error != 0)
			return o("error", error);
		User u = new User();
		u.id = nextUser++;
		u.mail = mail;
		u.pwd = pwd;
		u.name = name;
		u.schId = school.id;
		Long co = r.lng("coId");
		u.coId = co != null && school.colleges.containsKey(co) ? co : 0;
		u.year = year(r.str("usrYear"));
		users.put(u.id, u);
		return userFields(u);
	}

	private JSONObject login(Req r) {
		User u = userByMail(r.str("usrMail"));
		String pwd = r.all("usrPwd").isEmpty() ? null : r.all("usrPwd").get(0);
		return u == null || !u.pwd.equals(pwd) ? o("error", 1) : userFields(u);
	}

	private JSONObject userInfo(Req r) {
		User u = user(r, "usrId");
		if (u == null)
			return o("error", 1);
		if (r.str("usrName") != null)
			u.name = r.str("usrName");
		if ("true".equals(r.str("usrSex")) || "false".equals(r.str("usrSex")))
			u.sex = Boolean.parseBoolean(r.str("usrSex"));
		if (year(r.str("usrYear")) != 0)
			u.year = year(r.str("usrYear"));
		Long co = r.lng("coId");
		if (co != null && schools.get(u.schId).colleges.containsKey(co))
			u.coId = co;
		String pic = savedImage(r.str("imgjson"));
		if (pic != null)
			u.pic = pic;
		JSONObject res = o("error", 0, "usrName", u.name, "usrPic", u.pic, "usrSex", u.sex);
		if (u.coId != 0)
			put(res, "usrCoId", u.coId, "usrCoName", collegeName(u));
		if (u.year != 0)
			put(res, "usrYear", u.year);
		return res;
	}

	private JSONObject home(Req r) {
		User u = user(r, "usrId");
		if (u == null)
			return o("error", 1);
		JSONArray visitors = new JSONArray();
		for (User v : limit(distinctUsers(profileVisits, x -> x.b == u.id, x -> x.a), PAGE))
			visitors.put(o("name", v.name, "pic", v.pic));
		return o("error", 0, "usrName", u.name, "usrPic", u.pic, "usrSex", u.sex, "focus", focusCount(u), "fan", fanCount(u),
				"pub", pubCount(u), "tip", notices.stream().filter(m -> m.to == u.id && !m.read).count(),
				"letter", letters.stream().filter(m -> m.to == u.id && !m.read).count(),
				"addfan", follows.stream().filter(f -> f.b == u.id && !f.seen).count(),
				"visited", profileVisits.stream().filter(v -> v.b == u.id).count(), "visitors", visitors);
	}

	private JSONObject visit(Req r) {
		User v = user(r, "visitUid"), u = user(r, "usrId");
		if (v == null)
			return o("error", 1);
		if (u != null && u.id != v.id)
			profileVisits.add(new Rel(u.id, v.id));
		List<Act> seen = distinct(actVisits, x -> x.a == v.id, x -> x.b).stream().map(acts::get).collect(Collectors.toList());
		JSONArray rows = new JSONArray(), visitors = new JSONArray();
		for (Act a : limit(seen, PAGE))
			rows.put(row(a, u));
		for (User w : limit(distinctUsers(profileVisits, x -> x.b == v.id, x -> x.a), PAGE))
			visitors.put(o("pic", w.pic));
		return o("error", 0, "usrName", v.name, "usrPic", v.pic, "usrSex", v.sex, "focus", focusCount(v), "fan", fanCount(v),
				"pub", pubCount(v), "visited", profileVisits.stream().filter(x -> x.b == v.id).count(), "visitAct", seen.size(),
				"acts", rows, "visitors", visitors, "focused", u != null && following(u.id, v.id) ? "1" : "0");
	}

	private JSONObject visitorUser(Req r) {
		Long id = r.lng("visitUid");
		return page(r, distinctUsers(profileVisits, x -> id != null && x.b == id, x -> x.a), w -> person(w, "id"));
	}

	private JSONObject feedbackSave(Req r) {
		if (r.str("feedBody") != null)
			feedback.add(r.str("feedBody"));
		return o("error", 0);
	}

	// ---------------------------------------------------------------- activities

	private JSONObject actList(Req r, boolean filters) {
		User viewer = user(r, "usrId");
		Long city = r.lng("cityId"), school = r.lng("schoolId"), type = r.lng("seTypeId");
		String day = r.str("day"), keyword = r.str("keyword");
		boolean bySchool = filters && "2".equals(r.str("level")) && school != null;
		List<Act> found = acts.values().stream()
				.filter(a -> bySchool ? a.schId == school : city == null || cityOf(a) == city)
				.filter(a -> !filters || type == null || a.typeId == type)
				.filter(a -> !filters || day == null || onDay(a, day))
				.filter(a -> !filters || keyword == null || a.title.toLowerCase().contains(keyword.toLowerCase()))
				.sorted(Comparator.comparing((Act a) -> a.begin).thenComparing(a -> a.id).reversed())
				.collect(Collectors.toList());
		JSONObject res = page(r, found, a -> row(a, viewer));
		return put(res, "actCount", found.size());
	}

	private JSONObject detail(Req r) {
		Act a = act(r, "actId");
		if (a == null)
			return o("error", 1);
		a.views++;
		User u = user(r, "usrId");
		if (u != null)
			actVisits.add(new Rel(u.id, a.id));
		JSONArray imgs = new JSONArray(), visitors = new JSONArray();
		for (String p : a.imgs)
			imgs.put(o("simg", p, "bimg", p));
		for (User v : limit(distinctUsers(actVisits, x -> x.b == a.id, x -> x.a), PAGE))
			visitors.put(o("pic", v.pic));
		return o("error", 0, "title", a.title, "time", detailTime(a), "view", a.views, "actOrg", a.org == null ? "" : a.org,
				"schName", schools.get(a.schId).name, "addr", blank(a.addr) ? null : a.addr, "detail", a.body == null ? "" : a.body,
				"marked", u != null && marked(u.id, a.id) ? "1" : "0", "pic", a.imgs.isEmpty() ? null : a.imgs.get(0),
				"imgs", imgs, "visitors", visitors);
	}

	private JSONObject visitorAct(Req r) {
		Long id = r.lng("actId");
		return page(r, distinctUsers(actVisits, x -> id != null && x.b == id, x -> x.a), w -> person(w, "id"));
	}

	private JSONObject mark(Req r) {
		User u = user(r, "usrId");
		Act a = act(r, "markId");
		if (u == null || a == null)
			return o("error", 0, "code", 0);
		boolean removed = marks.removeIf(m -> m.a == u.id && m.b == a.id);
		if (!removed)
			marks.add(new Rel(u.id, a.id));
		return o("error", 0, "code", removed ? 2 : 1);
	}

	private JSONObject myMarks(Req r) {
		User u = user(r, "usrId");
		List<Act> list = distinct(marks, m -> u != null && m.a == u.id, m -> m.b).stream().map(acts::get).collect(Collectors.toList());
		return page(r, list, a -> row(a, u));
	}

	private JSONObject myPublished(Req r) {
		User u = user(r, "usrId");
		List<Act> list = acts.values().stream().filter(a -> u != null && a.owner != null && a.owner == u.id)
				.sorted(Comparator.comparingLong((Act a) -> a.seq).reversed()).collect(Collectors.toList());
		return page(r, list, a -> row(a, u));
	}

	private JSONObject delAct(Req r) {
		User u = user(r, "usrId");
		Act a = act(r, "lifeId");
		if (u == null || a == null || a.owner == null || a.owner != u.id)
			return o("error", 1);
		acts.remove(a.id);
		marks.removeIf(m -> m.b == a.id);
		actVisits.removeIf(m -> m.b == a.id);
		return o("error", 0);
	}

	private String actSave(Req r) {
		User u = user(r, "userId");
		Long type = r.lng("typeId");
		LocalDateTime begin = time(r.str("beginHours")), end = time(r.str("endHours"));
		if (u == null || r.str("title") == null || begin == null || type == null || !types.containsKey(type)
				|| (end != null && end.isBefore(begin)))
			return "0";
		Act a = new Act();
		a.title = r.str("title");
		a.typeId = type;
		a.schId = u.schId;
		a.owner = u.id;
		a.begin = begin;
		a.end = end;
		a.addr = r.str("actAddr");
		a.per = r.str("actPer");
		a.org = r.str("actOrg");
		a.body = r.str("actBody");
		a.level = r.str("level");
		for (String img : r.all("jsonImgs"))
			if (savedImage(img) != null)
				a.imgs.add(savedImage(img));
		addAct(a);
		return "1";
	}

	private JSONObject saveActImg(Req r) {
		Act a = act(r, "actId");
		String img = savedImage(r.str("jsonImgs"));
		if (a == null || img == null)
			return o("error", 1);
		a.imgs.add(img);
		return o("error", 0);
	}

	// ---------------------------------------------------------------- people and messages

	private JSONObject friendOp(Req r) {
		User u = user(r, "usrId");
		Long vid = r.lng("visitUid");
		if (u == null)
			return o("error", 0, "code", 0);
		if (vid != null && vid == u.id)
			return o("error", 0, "code", 4);
		User v = vid == null ? null : users.get(vid);
		if (v == null)
			return o("error", 0, "code", 2);
		if (follows.removeIf(f -> f.a == u.id && f.b == v.id))
			return o("error", 0, "code", 3);
		follows.add(new Rel(u.id, v.id));
		Msg n = new Msg();
		n.from = u.id;
		n.to = v.id;
		n.text = "关注了你";
		notices.add(n);
		return o("error", 0, "code", 1);
	}

	private JSONObject fans(Req r) {
		User u = user(r, "usrId");
		if ("3".equals(r.str("level"))) {
			follows.stream().filter(f -> u != null && f.b == u.id).forEach(f -> f.seen = true);
			return o("error", 0);
		}
		boolean mutual = "true".equals(r.str("focusEachOther"));
		List<User> list = distinctUsers(follows, f -> u != null && f.b == u.id && (!mutual || following(u.id, f.a)), f -> f.a);
		return page(r, list, w -> person(w, "userId"));
	}

	private JSONObject focusList(Req r) {
		User u = user(r, "usrId");
		return page(r, distinctUsers(follows, f -> u != null && f.a == u.id, f -> f.b), w -> person(w, "userId"));
	}

	private JSONObject letterSave(Req r) {
		User from = user(r, "usrId");
		String text = r.str("letterContent");
		int sent = 0;
		for (String id : r.all("ids").stream().flatMap(s -> Pattern.compile(",").splitAsStream(s)).collect(Collectors.toList())) {
			User to = id.trim().matches("\\d+") ? users.get(Long.valueOf(id.trim())) : null;
			if (from != null && to != null && text != null) {
				Msg m = new Msg();
				m.from = from.id;
				m.to = to.id;
				m.text = text;
				letters.add(m);
				sent++;
			}
		}
		return o("error", 0, "code", sent > 0 ? 1 : 0);
	}

	private JSONObject letterList(Req r) {
		User u = user(r, "usrId");
		if ("1".equals(r.str("level"))) {
			letters.stream().filter(m -> u != null && m.to == u.id).forEach(m -> m.read = true);
			return o("error", 0);
		}
		Map<Long, Msg> last = new LinkedHashMap<>();
		for (int i = letters.size() - 1; i >= 0; i--) {
			Msg m = letters.get(i);
			if (u != null && (m.from == u.id || m.to == u.id))
				last.putIfAbsent(m.from == u.id ? m.to : m.from, m);
		}
		List<Map.Entry<Long, Msg>> rows = new ArrayList<>(last.entrySet());
		return page(r, rows, e -> {
			User other = users.get(e.getKey());
			return o("id", other.id, "userName", other.name, "userImg", other.pic, "text", e.getValue().text, "date", e.getValue().time.format(STAMP));
		});
	}

	/** Oldest first within a page; page 1 holds the newest letters, so the one page the app shows ends with the latest. */
	private JSONObject letterDetail(Req r) {
		User u = user(r, "usrId");
		Long other = r.lng("visitUid");
		List<Msg> all = letters.stream().filter(m -> u != null && other != null
				&& ((m.from == u.id && m.to == other) || (m.to == u.id && m.from == other))).collect(Collectors.toList());
		int to = all.size() - (pageNo(r) - 1) * PAGE;
		if (to <= 0)
			return o("error", 0, "end", 1);
		JSONArray rows = new JSONArray();
		for (Msg m : all.subList(Math.max(0, to - PAGE), to)) {
			User s = users.get(m.from);
			rows.put(o("id", s.id, "userName", s.name, "userImg", s.pic, "usrSex", s.sex, "text", m.text, "date", m.time.format(STAMP)));
		}
		return o("error", 0, "data", rows);
	}

	private JSONObject noticeList(Req r) {
		User u = user(r, "usrId");
		if ("2".equals(r.str("level"))) {
			notices.stream().filter(m -> u != null && m.to == u.id).forEach(m -> m.read = true);
			return o("error", 0);
		}
		List<Msg> list = notices.stream().filter(m -> u != null && m.to == u.id).collect(Collectors.toList());
		Collections.reverse(list);
		return page(r, list, m -> {
			User s = users.get(m.from);
			return o("userName", s.name, "userImg", s.pic, "text", m.text, "date", m.time.format(STAMP));
		});
	}

	// ---------------------------------------------------------------- helpers

	private void addAct(Act a) {
		a.id = nextAct++;
		a.seq = seq++;
		acts.put(a.id, a);
	}

	/** A list row: {id,title,schName,time,view,color,year,date,marked,actOrg?,pic?}. */
	private JSONObject row(Act a, User viewer) {
		long days = ChronoUnit.DAYS.between(LocalDate.now(), a.begin.toLocalDate());
		String color = days == 0 ? "1" : days == 1 ? "2" : days == 2 ? "3" : "0";
		String hours = a.begin.format(HM) + (a.end != null && a.end.toLocalDate().equals(a.begin.toLocalDate()) ? "-" + a.end.format(HM) : "");
		return o("id", a.id, "title", a.title, "schName", schools.get(a.schId).name, "time", hours, "view", a.views,
				"color", color, "year", String.valueOf(a.begin.getYear()), "date", a.begin.format(DateTimeFormatter.ofPattern("MM-dd")),
				"marked", viewer != null && marked(viewer.id, a.id) ? "1" : "0", "actOrg", blank(a.org) ? null : a.org,
				"pic", a.imgs.isEmpty() ? null : a.imgs.get(0));
	}

	private static String detailTime(Act a) {
		String s = a.begin.format(STAMP);
		if (a.end == null)
			return s;
		return s + (a.end.toLocalDate().equals(a.begin.toLocalDate()) ? "-" + a.end.format(HM) : " 至 " + a.end.format(STAMP));
	}

	/** day: 1 today, 2 tomorrow, 3 the coming weekend, 4 the next seven days. */
	private static boolean onDay(Act a, String day) {
		LocalDate today = LocalDate.now(), d = a.begin.toLocalDate();
		switch (day) {
		case "1": return d.equals(today);
		case "2": return d.equals(today.plusDays(1));
		case "3":
			LocalDate sat = today.getDayOfWeek() == DayOfWeek.SUNDAY ? today.minusDays(1) : today.with(TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY));
			return !d.isBefore(today) && !d.isBefore(sat) && !d.isAfter(sat.plusDays(1));
		case "4": return !d.isBefore(today) && d.isBefore(today.plusDays(7));
		default: return true;
		}
	}

	private JSONObject userFields(User u) {
		School s = schools.get(u.schId);
		City c = cities.get(s.cityId);
		return o("error", 0, "usrId", u.id, "usrName", u.name, "usrPic", u.pic, "usrSex", u.sex, "fan", fanCount(u),
				"focus", focusCount(u), "pub", pubCount(u), "usrSchId", s.id, "usrSchName", s.name, "usrCoId", u.coId,
				"usrCoName", collegeName(u), "usrYear", u.year, "usrCityId", String.valueOf(c.id), "usrCityName", c.name);
	}

	private JSONObject person(User u, String idKey) {
		return o(idKey, u.id, "userName", u.name, "schName", schools.get(u.schId).name, "userImg", u.pic, "usrSex", u.sex);
	}

	private <T> JSONObject page(Req r, List<T> items, Function<T, JSONObject> f) {
		int from = (pageNo(r) - 1) * PAGE;
		if (from >= items.size())
			return o("error", 0, "end", 1);
		JSONArray rows = new JSONArray();
		for (T t : items.subList(from, Math.min(items.size(), from + PAGE)))
			rows.put(f.apply(t));
		return o("error", 0, "data", rows);
	}

	private static int pageNo(Req r) {
		Long p = r.lng("pageNo");
		return p == null || p < 1 ? 1 : (int) Math.min(p, 100000);
	}

	/** The b side (or a side) of matching relations, newest first, each once. */
	private static List<Long> distinct(List<Rel> rels, Predicate<Rel> which, Function<Rel, Long> side) {
		LinkedHashSet<Long> ids = new LinkedHashSet<>();
		for (int i = rels.size() - 1; i >= 0; i--)
			if (which.test(rels.get(i)))
				ids.add(side.apply(rels.get(i)));
		return new ArrayList<>(ids);
	}

	private List<User> distinctUsers(List<Rel> rels, Predicate<Rel> which, Function<Rel, Long> side) {
		return distinct(rels, which, side).stream().map(users::get).collect(Collectors.toList());
	}

	private static <T> List<T> limit(List<T> l, int n) {
		return l.subList(0, Math.min(n, l.size()));
	}

	private User user(Req r, String name) {
		Long id = r.lng(name);
		return id == null ? null : users.get(id);
	}

	private Act act(Req r, String name) {
		Long id = r.lng(name);
		return id == null ? null : acts.get(id);
	}

	private User userByMail(String mail) {
		for (User u : users.values())
			if (mail != null && u.mail.equalsIgnoreCase(mail))
				return u;
		return null;
	}

	private long cityOf(Act a) {
		return schools.get(a.schId).cityId;
	}

	private String collegeName(User u) {
		return schools.get(u.schId).colleges.getOrDefault(u.coId, "");
	}

	private boolean marked(long user, long act) {
		return marks.stream().anyMatch(m -> m.a == user && m.b == act);
	}

	private boolean following(long fan, long user) {
		return follows.stream().anyMatch(f -> f.a == fan && f.b == user);
	}

	private long fanCount(User u) {
		return follows.stream().filter(f -> f.b == u.id).count();
	}

	private long focusCount(User u) {
		return follows.stream().filter(f -> f.a == u.id).count();
	}

	private long pubCount(User u) {
		return acts.values().stream().filter(a -> a.owner != null && a.owner == u.id).count();
	}

	/** The path in an upload reply ({"saveDir":"/upload/NAME"}), when it names a stored upload. */
	private String savedImage(String uploadReply) {
		if (uploadReply == null)
			return null;
		String path = uploadReply;
		if (uploadReply.startsWith("{")) {
			try {
				path = new JSONObject(uploadReply).optString("saveDir");
			} catch (JSONException e) {
				return null;
			}
		}
		return path.startsWith("/upload/") && uploads.containsKey(path.substring(8)) ? path : null;
	}

	private static LocalDateTime time(String s) {
		try {
			return s == null ? null : LocalDateTime.parse(s, INPUT);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static int year(String s) {
		String digits = s == null ? "" : s.replaceAll("\\D", "");
		return digits.length() == 4 ? Integer.parseInt(digits) : 0;
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** {k1:v1, k2:v2, ...}; a null value leaves its key out. */
	static JSONObject o(Object... kv) {
		return put(new JSONObject(), kv);
	}

	static JSONObject put(JSONObject o, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2)
				if (kv[i + 1] != null)
					o.put((String) kv[i], kv[i + 1]);
			return o;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
