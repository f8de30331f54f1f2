/*
 * Stand-in for the VIP card part of the app maker's content server, which cannot be had here.
 * It keeps each app's members, merchant accounts and purchases (the "vip" part of the app's
 * data), checks the merchants' credentials, computes totals, discounts and credits, and filters
 * and pages the lists, answering the endpoints that the VIP card screens call.
 */
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class VipServer {

	private static final String TIME = "yyyy-MM-dd HH:mm:ss";

	private VipServer() {
	}

	/** The answer to a VIP endpoint, or null where there is none (no such app, card or endpoint). */
	static JsonElement answer(Map<String, JsonObject> apps, String path, Map<String, String> p, String authorization) throws Exception {
		if (path.startsWith("/vipbiz_") || path.equals("/vip_usercost.php")) {
			JsonObject merchant = null;
			String appCode = null;
			for (Map.Entry<String, JsonObject> app : apps.entrySet()) {
				JsonObject found = merchant(app.getValue(), authorization);
				if (found != null) {
					merchant = found;
					appCode = app.getKey();
				}
			}
			if (merchant == null) {
				return result(1, "用户名或密码错误");
			}
			JsonObject vip = apps.get(appCode).getAsJsonObject("vip");
			if (path.equals("/vipbiz_login.php")) {
				JsonObject login = result(0, "登录成功");
				login.addProperty("app_code", appCode);
				login.add("tab_id", merchant.get("tab_id"));
				login.add("type", vip.getAsJsonObject("cards").getAsJsonObject(merchant.get("tab_id").getAsString()).get("type"));
				login.add("addresses", merchant.get("addresses"));
				return login;
			} else if (!appCode.equals(p.get("app_code")) || !merchant.get("tab_id").getAsString().equals(p.get("tab_id"))) {
				return result(2, "不是本店的会员卡");
			} else if (path.equals("/vip_usercost.php")) {
				return cost(vip, merchant, p);
			} else if (path.equals("/vipbiz_cost.php")) {
				JsonArray records = new JsonArray();
				for (JsonElement record : vip.getAsJsonArray("records")) {
					JsonObject r = record.getAsJsonObject();
					if (r.get("tab_id").getAsString().equals(p.get("tab_id"))
							&& ("0".equals(p.get("address")) || r.get("address_id").getAsString().equals(p.get("address")))
							&& (p.get("vipcard_num") == null || r.get("id").getAsString().equals(p.get("vipcard_num")))) {
						records.add(r);
					}
				}
				return page(vip, records, p, "门店", shops(vip, p.get("tab_id")));
			} else if (path.equals("/vipbiz_user.php")) {
				JsonArray members = new JsonArray();
				String keyword = p.getOrDefault("keyword", "");
				for (JsonElement member : vip.getAsJsonArray("members")) {
					JsonObject m = member.getAsJsonObject();
					String text = m.get("name").getAsString() + " " + m.get("tel").getAsString() + " "
							+ m.get("id").getAsString() + " " + m.get("email").getAsString();
					if (m.get("tab_id").getAsString().equals(p.get("tab_id")) && text.contains(keyword)) {
						members.add(m);
					}
				}
				return page(vip, members, p, "性别", "男", "sex=男", "女", "sex=女");
			}
			return null;
		}
		JsonObject vip = apps.containsKey(p.get("app_code")) ? apps.get(p.get("app_code")).getAsJsonObject("vip") : null;
		JsonObject card = vip == null ? null : vip.getAsJsonObject("cards").getAsJsonObject(p.get("tab_id"));
		if (card == null) {
			return null;
		} else if (path.equals("/vipcard.php")) {
			JsonObject answer = card.deepCopy();
			JsonObject member = member(vip, p.get("tab_id"), p.get("vipcard_num"));
			if (member != null) {
				answer.add("status", status(member));
			}
			return answer;
		} else if (path.equals("/vip_user_register.php")) {
			return register(vip, p);
		} else if (path.equals("/vip_findcard.php")) {
			for (JsonElement member : vip.getAsJsonArray("members")) {
				JsonObject m = member.getAsJsonObject();
				String other = p.getOrDefault("idcard", "");
				if (m.get("tab_id").getAsString().equals(p.get("tab_id")) && m.get("name").getAsString().equals(p.get("name"))
						&& !other.isEmpty() && (m.get("email").getAsString().equals(other) || m.get("idcard").getAsString().equals(other))) {
					JsonObject found = result(0, "找回成功");
					found.add("id", m.get("id"));
					found.add("type", card.get("type"));
					found.add("status", status(m));
					return found;
				}
			}
			return result(3, "没有找到该会员卡");
		} else if (path.equals("/vip_querynote.php")) {
			JsonArray records = new JsonArray();
			for (JsonElement record : vip.getAsJsonArray("records")) {
				JsonObject r = record.getAsJsonObject();
				if (r.get("tab_id").getAsString().equals(p.get("tab_id")) && r.get("id").getAsString().equals(p.get("vipcard_num"))) {
					records.add(r);
				}
			}
			return page(vip, records, p, "门店", shops(vip, p.get("tab_id")));
		}
		return null;
	}

	/** The merchant of the app whose name and MD5 of the password the header "Basic base64(name:md5)" gives. */
	private static JsonObject merchant(JsonObject app, String authorization) throws Exception {
		if (authorization == null || !app.has("vip")) {
			return null;
		}
		String[] credentials = new String(Base64.getDecoder().decode(authorization.replaceFirst("^\\s*Basic\\s*", "").trim()),
				StandardCharsets.UTF_8).split(":", 2);
		for (JsonElement merchant : app.getAsJsonObject("vip").getAsJsonArray("merchants")) {
			JsonObject m = merchant.getAsJsonObject();
			if (credentials.length == 2 && m.get("name").getAsString().equals(credentials[0])
					&& md5(m.get("password").getAsString()).equals(credentials[1])) {
				return m;
			}
		}
		return null;
	}

	private static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	private static JsonObject member(JsonObject vip, String tabId, String id) {
		for (JsonElement member : vip.getAsJsonArray("members")) {
			JsonObject m = member.getAsJsonObject();
			if (m.get("tab_id").getAsString().equals(tabId) && m.get("id").getAsString().equals(id)) {
				return m;
			}
		}
		return null;
	}

	private static JsonObject status(JsonObject member) {
		JsonObject status = new JsonObject();
		status.addProperty("money", money(member.get("money").getAsDouble()));
		status.addProperty("save_money", money(member.get("save_money").getAsDouble()));
		status.addProperty("credits", member.get("credits").getAsString());
		status.addProperty("credits_use", member.get("credits_use").getAsString());
		return status;
	}

	private static String money(double value) {
		return String.format("%.2f", value);
	}

	private static JsonObject result(int errorNum, String note) {
		JsonObject result = new JsonObject();
		result.addProperty("error_num", errorNum);
		result.addProperty("error_note", note);
		return result;
	}

	/** A new member of the tab, refused with 3 for a blank field, 1 for the email, 2 for the ID number. */
	private static JsonObject register(JsonObject vip, Map<String, String> p) {
		String email = p.getOrDefault("email", ""), idcard = p.getOrDefault("idcard", "");
		if (p.getOrDefault("name", "").isEmpty() || p.getOrDefault("tel", "").isEmpty() || email.isEmpty()) {
			return result(3, "请填写完整的信息");
		} else if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
			return result(1, "邮箱格式不正确");
		} else if (!idcard.isEmpty() && !idcard.matches("\\d{15}|\\d{17}[\\dXx]")) {
			return result(2, "身份证号码不正确");
		}
		for (JsonElement member : vip.getAsJsonArray("members")) {
			JsonObject m = member.getAsJsonObject();
			if (m.get("tab_id").getAsString().equals(p.get("tab_id")) && m.get("email").getAsString().equals(email)) {
				return result(1, "该邮箱已注册");
			} else if (m.get("tab_id").getAsString().equals(p.get("tab_id")) && !idcard.isEmpty() && m.get("idcard").getAsString().equals(idcard)) {
				return result(2, "该身份证号码已注册");
			}
		}
		JsonObject member = new JsonObject();
		int number = vip.get("next_card").getAsInt();
		vip.addProperty("next_card", number + 1);
		member.addProperty("id", String.valueOf(number));
		member.addProperty("tab_id", p.get("tab_id"));
		member.addProperty("name", p.get("name"));
		member.addProperty("sex", "0".equals(p.get("sex")) ? "女" : "男");
		member.addProperty("birthday", p.getOrDefault("birthday", ""));
		member.addProperty("tel", p.get("tel"));
		member.addProperty("email", email);
		member.addProperty("idcard", idcard);
		member.addProperty("created", new SimpleDateFormat(TIME).format(new Date()));
		for (String total : new String[] { "money", "save_money", "credits", "credits_use" }) {
			member.addProperty(total, 0);
		}
		vip.getAsJsonArray("members").add(member);
		JsonObject result = result(0, "注册成功");
		result.addProperty("id", String.valueOf(number));
		result.add("type", vip.getAsJsonObject("cards").getAsJsonObject(p.get("tab_id")).get("type"));
		result.add("status", status(member));
		return result;
	}

	/**
	 * Records a member's purchase at the merchant's shop. By card type: 0, the discount given in
	 * use_credits; 1, the card's discount; 2, credits only (use_credits spends them); 3, the card's
	 * discount and credits. Credits are earned on what is paid.
	 */
	private static JsonObject cost(JsonObject vip, JsonObject merchant, Map<String, String> p) {
		JsonObject card = vip.getAsJsonObject("cards").getAsJsonObject(p.get("tab_id"));
		JsonObject member = member(vip, p.get("tab_id"), p.get("vipcard_num"));
		if (member == null) {
			return result(3, "没有该会员卡");
		}
		int type = card.get("type").getAsInt();
		double money, discount;
		int use;
		try {
			money = Double.parseDouble(p.get("cost"));
			String given = p.getOrDefault("use_credits", "");
			discount = type == 0 ? Double.parseDouble(given) : type == 2 ? 10 : card.get("discount").getAsDouble();
			use = type >= 2 && !given.isEmpty() ? Integer.parseInt(given) : 0;
		} catch (RuntimeException e) {
			return result(4, "消费额或折扣不正确");
		}
		if (use > member.get("credits").getAsInt() - member.get("credits_use").getAsInt()) {
			return result(5, "积分不足");
		}
		double pay = money * discount / 10;
		int earned = type >= 2 ? (int) Math.floor(pay * card.get("credits_per_yuan").getAsDouble()) : 0;
		member.addProperty("money", member.get("money").getAsDouble() + money);
		member.addProperty("save_money", member.get("save_money").getAsDouble() + money - pay);
		member.addProperty("credits", member.get("credits").getAsInt() + earned);
		member.addProperty("credits_use", member.get("credits_use").getAsInt() + use);

		JsonObject record = result(0, "上传成功");
		record.addProperty("pay", money(pay));
		record.addProperty("money", money(money));
		record.addProperty("discount", String.valueOf(discount));
		record.addProperty("credits", member.get("credits").getAsString());
		record.addProperty("get_credits", String.valueOf(earned));
		record.addProperty("credits_use", String.valueOf(use));
		JsonObject stored = record.deepCopy();
		stored.add("id", member.get("id"));
		stored.add("name", member.get("name"));
		stored.addProperty("tab_id", p.get("tab_id"));
		stored.addProperty("serial_num", p.getOrDefault("serial_num", ""));
		stored.addProperty("created", new SimpleDateFormat(TIME).format(new Date()));
		stored.addProperty("viptype", type);
		for (JsonElement address : merchant.getAsJsonArray("addresses")) {
			JsonObject a = address.getAsJsonObject();
			if (a.get("address_id").getAsString().equals(p.get("address"))) {
				stored.add("address_id", a.get("address_id"));
				stored.addProperty("address", address(a));
			}
		}
		vip.getAsJsonArray("records").add(stored);
		return record;
	}

	/** An address as the app shows it: state, city and its two lines. */
	private static String address(JsonObject a) {
		return a.get("state").getAsString() + a.get("city").getAsString() + a.get("address_1").getAsString()
				+ a.get("address_2").getAsString();
	}

	/** The 门店 filter's choices: each address of the tab's merchants, its name and "address_id=<id>" by turns. */
	private static String[] shops(JsonObject vip, String tabId) {
		List<String> choices = new ArrayList<String>();
		for (JsonElement merchant : vip.getAsJsonArray("merchants")) {
			if (merchant.getAsJsonObject().get("tab_id").getAsString().equals(tabId)) {
				for (JsonElement address : merchant.getAsJsonObject().getAsJsonArray("addresses")) {
					choices.add(address(address.getAsJsonObject()));
					choices.add("address_id=" + address.getAsJsonObject().get("address_id").getAsString());
				}
			}
		}
		return choices.toArray(new String[0]);
	}

	/**
	 * One page (page_num, 0-based, of the data's pageCount rows) of the rows, newest first, whose
	 * field equals each filter that the request carries. The filters are the one section that it is
	 * given: its choices, name and "key=value" by turns.
	 */
	private static JsonObject page(JsonObject vip, JsonArray rows, Map<String, String> p, String section, String... choices) {
		JsonArray kept = new JsonArray();
		for (int i = rows.size() - 1; i >= 0; i--) {
			JsonObject row = rows.get(i).getAsJsonObject();
			boolean keep = true;
			for (int c = 1; c < choices.length; c += 2) {
				String key = choices[c].split("=")[0];
				keep &= !p.containsKey(key) || row.get(key).getAsString().equals(p.get(key));
			}
			if (keep) {
				kept.add(row);
			}
		}
		int pageCount = vip.get("pageCount").getAsInt();
		JsonArray paralist = new JsonArray();
		for (int i = 0; i < choices.length; i += 2) {
			JsonObject choice = new JsonObject();
			choice.addProperty("paraname", choices[i]);
			choice.addProperty("para", choices[i + 1]);
			paralist.add(choice);
		}
		JsonObject condition = new JsonObject();
		condition.addProperty("sectionname", section);
		condition.add("paralist", paralist);
		JsonArray conditions = new JsonArray();
		conditions.add(condition);
		JsonObject result = new JsonObject();
		result.addProperty("pageCount", pageCount);
		result.addProperty("totalCount", kept.size());
		result.add("list", ContentServer.page(kept, p.getOrDefault("page_num", "0"), pageCount));
		result.add("limitcondition", conditions);
		return result;
	}
}
