/*
 * Turns an HTML fragment into a short plain-text snippet. htmlToText drives three private passes
 * in a fixed order: a regex strips tags, entityReplace swaps named entities found in the static
 * html_char_map for their characters, and decodeUnicode turns decimal and hex numeric references
 * into characters. The result is cut to at most 100 chars and trimmed. Both entity passes first
 * collect the distinct matches into a set and then call replaceAll once per entry, which replaces
 * every occurrence of it. The map is filled once in the static initializer and is only read after
 * that.
 */
package cn.fendalor.bizapp.base.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Has only static members and holds no per-instance state.
 */
public class HtmlUtil {
	/**
	 * Maps named entities, semicolon included, to their text. Names are case-sensitive, so
	 * "&Agrave;" and "&agrave;" are separate keys.
	 */
	private static Map<String, String> html_char_map = new HashMap<String, String>();

	static {
		// Each key keeps its leading '&' and trailing ';', because entityReplace looks up the
		// exact text its regex matched, for example "&quot;".
		html_char_map.put("&quot;", "\"");
		html_char_map.put("&apos;", "'");
		html_char_map.put("&amp;", "&");
		html_char_map.put("&lt;", "<");
		html_char_map.put("&gt;", ">");
		html_char_map.put("&nbsp;", " ");
		html_char_map.put("&iexcl;", "¡");
		html_char_map.put("&cent;", "¢");
		html_char_map.put("&pound;", "£");
		html_char_map.put("&curren;", "¤");
		html_char_map.put("&yen;", "¥");
		html_char_map.put("&brvbar;", "¦");
		html_char_map.put("&sect;", "§");
		html_char_map.put("&uml;", "¨");
		html_char_map.put("&copy;", "©");
		html_char_map.put("&ordf;", "ª");
		html_char_map.put("&laquo;", "«");
		html_char_map.put("&not;", "¬");
		html_char_map.put("&shy;", "");
		html_char_map.put("&reg;", "®");
		html_char_map.put("&macr;", "¯");
		html_char_map.put("&deg;", "°");
		html_char_map.put("&plusmn;", "±");
		html_char_map.put("&sup2;", "²");
		html_char_map.put("&sup3;", "³");
		html_char_map.put("&acute;", "´");
		html_char_map.put("&micro;", "µ");
		html_char_map.put("&para;", "¶");
		html_char_map.put("&middot;", "·");
		html_char_map.put("&cedil;", "¸");
		html_char_map.put("&sup1;", "¹");
		html_char_map.put("&ordm;", "º");
		html_char_map.put("&raquo;", "»");
		html_char_map.put("&frac14;", "¼");
		html_char_map.put("&frac12;", "½");
		html_char_map.put("&frac34;", "¾");
		html_char_map.put("&iquest;", "¿");
		html_char_map.put("&times;", "×");
		html_char_map.put("&divide;", "÷");
		html_char_map.put("&Agrave;", "À");
		html_char_map.put("&Aacute;", "Á");
		html_char_map.put("&Acirc;", "Â");
		html_char_map.put("&Atilde;", "Ã");
		html_char_map.put("&Auml;", "Ä");
		html_char_map.put("&Aring;", "Å");
		html_char_map.put("&AElig;", "Æ");
		html_char_map.put("&Ccedil;", "Ç");
		html_char_map.put("&Egrave;", "È");
		html_char_map.put("&Eacute;", "É");
		html_char_map.put("&Ecirc;", "Ê");
		html_char_map.put("&Euml;", "Ë");
		html_char_map.put("&Igrave;", "Ì");
		html_char_map.put("&Iacute;", "Í");
		html_char_map.put("&Icirc;", "Î");
		html_char_map.put("&Iuml;", "Ï");
		html_char_map.put("&ETH;", "Ð");
		html_char_map.put("&Ntilde;", "Ñ");
		html_char_map.put("&Ograve;", "Ò");
		html_char_map.put("&Oacute;", "Ó");
		html_char_map.put("&Ocirc;", "Ô");
		html_char_map.put("&Otilde;", "Õ");
		html_char_map.put("&Ouml;", "Ö");
		html_char_map.put("&Oslash;", "Ø");
		html_char_map.put("&Ugrave;", "Ù");
		html_char_map.put("&Uacute;", "Ú");
		html_char_map.put("&Ucirc;", "Û");
		html_char_map.put("&Uuml;", "Ü");
		html_char_map.put("&Yacute;", "Ý");
		html_char_map.put("&THORN;", "Þ");
		html_char_map.put("&szlig;", "ß");
		html_char_map.put("&agrave;", "à");
		html_char_map.put("&aacute;", "á");
		html_char_map.put("&acirc;", "â");
		html_char_map.put("&atilde;", "ã");
		html_char_map.put("&auml;", "ä");
		html_char_map.put("&aring;", "å");
		html_char_map.put("&aelig;", "æ");
		html_char_map.put("&ccedil;", "ç");
		html_char_map.put("&egrave;", "è");
		html_char_map.put("&eacute;", "é");
		html_char_map.put("&ecirc;", "ê");
		html_char_map.put("&euml;", "ë");
		html_char_map.put("&igrave;", "ì");
		html_char_map.put("&iacute;", "í");
		html_char_map.put("&icirc;", "î");
		html_char_map.put("&iuml;", "ï");
		html_char_map.put("&eth;", "ð");
		html_char_map.put("&ntilde;", "ñ");
		html_char_map.put("&ograve;", "ò");
		html_char_map.put("&oacute;", "ó");
		html_char_map.put("&ocirc;", "ô");
		html_char_map.put("&otilde;", "õ");
		html_char_map.put("&ouml;", "ö");
		html_char_map.put("&oslash;", "ø");
		html_char_map.put("&ugrave;", "ù");
		html_char_map.put("&uacute;", "ú");
		html_char_map.put("&ucirc;", "û");
		html_char_map.put("&uuml;", "ü");
		html_char_map.put("&yacute;", "ý");
		html_char_map.put("&thorn;", "þ");
		html_char_map.put("&yuml;", "ÿ");
		html_char_map.put("&forall;", "∀");
		html_char_map.put("&part;", "∂");
		html_char_map.put("&exists;", "∃");
		html_char_map.put("&empty;", "∅");
		html_char_map.put("&nabla;", "∇");
		html_char_map.put("&isin;", "∈");
		html_char_map.put("&notin;", "∉");
		html_char_map.put("&ni;", "∋");
		html_char_map.put("&prod;", "∏");
		html_char_map.put("&sum;", "∑");
		html_char_map.put("&minus;", "−");
		html_char_map.put("&lowast;", "∗");
		html_char_map.put("&radic;", "√");
		html_char_map.put("&prop;", "∝");
		html_char_map.put("&infin;", "∞");
		html_char_map.put("&ang;", "∠");
		html_char_map.put("&and;", "∧");
		html_char_map.put("&or;", "∨");
		html_char_map.put("&cap;", "∩");
		html_char_map.put("&cup;", "∪");
		html_char_map.put("&int;", "∫");
		html_char_map.put("&there4;", "∴");
		html_char_map.put("&sim;", "∼");
		html_char_map.put("&cong;", "≅");
		html_char_map.put("&asymp;", "≈");
		html_char_map.put("&ne;", "≠");
		html_char_map.put("&equiv;", "≡");
		html_char_map.put("&le;", "≤");
		html_char_map.put("&ge;", "≥");
		html_char_map.put("&sub;", "⊂");
		html_char_map.put("&sup;", "⊃");
		html_char_map.put("&nsub;", "⊄");
		html_char_map.put("&sube;", "⊆");
		html_char_map.put("&supe;", "⊇");
		html_char_map.put("&oplus;", "⊕");
		html_char_map.put("&otimes;", "⊗");
		html_char_map.put("&perp;", "⊥");
		html_char_map.put("&sdot;", "⋅");
		html_char_map.put("&Alpha;", "Α");
		html_char_map.put("&Beta;", "Β");
		html_char_map.put("&Gamma;", "Γ");
		html_char_map.put("&Delta;", "Δ");
		html_char_map.put("&Epsilon;", "Ε");
		html_char_map.put("&Zeta;", "Ζ");
		html_char_map.put("&Eta;", "Η");
		html_char_map.put("&Theta;", "Θ");
		html_char_map.put("&Iota;", "Ι");
		html_char_map.put("&Kappa;", "Κ");
		html_char_map.put("&Lambda;", "Λ");
		html_char_map.put("&Mu;", "Μ");
		html_char_map.put("&Nu;", "Ν");
		html_char_map.put("&Xi;", "Ξ");
		html_char_map.put("&Omicron;", "Ο");
		html_char_map.put("&Pi;", "Π");
		html_char_map.put("&Rho;", "Ρ");
		html_char_map.put("&Sigma;", "Σ");
		html_char_map.put("&Tau;", "Τ");
		html_char_map.put("&Upsilon;", "Υ");
		html_char_map.put("&Phi;", "Φ");
		html_char_map.put("&Chi;", "Χ");
		html_char_map.put("&Psi;", "Ψ");
		html_char_map.put("&Omega;", "Ω");
		html_char_map.put("&alpha;", "α");
		html_char_map.put("&beta;", "β");
		html_char_map.put("&gamma;", "γ");
		html_char_map.put("&delta;", "δ");
		html_char_map.put("&epsilon;", "ε");
		html_char_map.put("&zeta;", "ζ");
		html_char_map.put("&eta;", "η");
		html_char_map.put("&theta;", "θ");
		html_char_map.put("&iota;", "ι");
		html_char_map.put("&kappa;", "κ");
		html_char_map.put("&lambda;", "λ");
		html_char_map.put("&mu;", "μ");
		html_char_map.put("&nu;", "ν");
		html_char_map.put("&xi;", "ξ");
		html_char_map.put("&omicron;", "ο");
		html_char_map.put("&pi;", "π");
		html_char_map.put("&rho;", "ρ");
		html_char_map.put("&sigmaf;", "ς");
		html_char_map.put("&sigma;", "σ");
		html_char_map.put("&tau;", "τ");
		html_char_map.put("&upsilon;", "υ");
		html_char_map.put("&phi;", "φ");
		html_char_map.put("&chi;", "χ");
		html_char_map.put("&psi;", "ψ");
		html_char_map.put("&omega;", "ω");
		html_char_map.put("&thetasym;", "ϑ");
		html_char_map.put("&upsih;", "ϒ");
		html_char_map.put("&piv;", "ϖ");
		html_char_map.put("&OElig;", "Œ");
		html_char_map.put("&oelig;", "œ");
		html_char_map.put("&Scaron;", "Š");
		html_char_map.put("&scaron;", "š");
		html_char_map.put("&Yuml;", "Ÿ");
		html_char_map.put("&fnof;", "ƒ");
		html_char_map.put("&circ;", "ˆ");
		html_char_map.put("&tilde;", "˜");
		html_char_map.put("&ensp;", "\u2002");
		html_char_map.put("&emsp;", "\u2003");
		html_char_map.put("&thinsp;", "\u2009");
		html_char_map.put("&zwnj;", "\u200c");
		html_char_map.put("&zwj;", "\u200d");
		html_char_map.put("&lrm;", "");
		html_char_map.put("&rlm;", "");
		html_char_map.put("&ndash;", "–");
		html_char_map.put("&mdash;", "—");
		html_char_map.put("&lsquo;", "‘");
		html_char_map.put("&rsquo;", "’");
		html_char_map.put("&sbquo;", "‚");
		html_char_map.put("&ldquo;", "“");
		html_char_map.put("&rdquo;", "”");
		html_char_map.put("&bdquo;", "„");
		html_char_map.put("&dagger;", "†");
		html_char_map.put("&Dagger;", "‡");
		html_char_map.put("&bull;", "•");
		html_char_map.put("&hellip;", "…");
		html_char_map.put("&permil;", "‰");
		html_char_map.put("&prime;", "′");
		html_char_map.put("&Prime;", "″");
		html_char_map.put("&lsaquo;", "‹");
		html_char_map.put("&rsaquo;", "›");
		html_char_map.put("&oline;", "￣");
		html_char_map.put("&euro;", "€");
		html_char_map.put("&trade;", "™");
		html_char_map.put("&larr;", "←");
		html_char_map.put("&uarr;", "↑");
		html_char_map.put("&rarr;", "→");
		html_char_map.put("&darr;", "↓");
		html_char_map.put("&harr;", "↔");
		html_char_map.put("&crarr;", "↵");
		html_char_map.put("&lceil;", "");
		html_char_map.put("&rceil;", "");
		html_char_map.put("&lfloor;", "");
		html_char_map.put("&rfloor;", "");
		html_char_map.put("&loz;", "◊");
		html_char_map.put("&spades;", "♠");
		html_char_map.put("&clubs;", "♣");
		html_char_map.put("&hearts;", "♥");
		html_char_map.put("&diams;", "♦");
		html_char_map.put("&frasl;", "⁄");
		html_char_map.put("&weierp;", "℘");
		html_char_map.put("&image;", "ℑ");
		html_char_map.put("&real;", "ℜ");
		html_char_map.put("&alefsym;", "ℵ");
		html_char_map.put("&lArr;", "⇐");
		html_char_map.put("&uArr;", "⇑");
		html_char_map.put("&rArr;", "⇒");
		html_char_map.put("&dArr;", "⇓");
		html_char_map.put("&hArr;", "⇔");
	}

	/**
	 * The order matters. Tags are stripped first, so "&lt;b&gt;" later becomes the visible text
	 * "<b>" and is not stripped. Named entities are decoded before numeric ones, so "&amp;#65;"
	 * becomes "&#65;" and then "A". s must not be null.
	 */
	public static String htmlToText(String s) {
		String desc = filterHtmlTags(s);
		desc = entityReplace(desc);
		desc = decodeUnicode(desc);
		// Caps the length at 100 chars. For a 250-char text count is 100 and chars 0 to 99 are
		// kept; for a 40-char text count is 40 and nothing is cut. The cut counts chars, not code
		// points, so a surrogate pair made by decodeUnicode can be split at the boundary.
		int count = desc.length() > 100 ? 100 : desc.length();
		desc = desc.substring(0, count);
		// Trimming runs after the cut, so a text whose first 100 chars end in spaces comes back
		// shorter than 100.
		return desc.trim();
	}

	private static String filterHtmlTags(String s) {

		// The pattern needs at least one char between '<' and '>', so "<>" survives, and so does a
		// '<' with no closing '>'. For example "<p>Hi</p>" becomes "Hi". The pattern is compiled
		// again on every call.
		Pattern pattern = Pattern.compile("<[^>]+>"); // 去除所有的html标记的正则表达式
		Matcher matcher = pattern.matcher(s);
		return matcher.replaceAll("").trim();
	}

	private static String entityReplace(String s) {
		// Matches only word-character names such as "&copy;". Numeric forms like "&#169;" are left
		// for decodeUnicode.
		Pattern pattern = Pattern.compile("&\\w+;");
		Matcher matcher = pattern.matcher(s);
		Set<String> entitySet = new HashSet<String>();
		// Collecting into a set first means "&amp;x&amp;" yields a single entry, and its one
		// replaceAll replaces both occurrences.
		while (matcher.find()) {
			String entity = matcher.group();
			entitySet.add(entity);
		}
		for (String entity : entitySet) {
			// Names that are not in the map, such as "&foo;", return null and stay in the text
			// unchanged.
			String replacement = html_char_map.get(entity);
			if (replacement != null) {
				// replaceAll reads entity as a regex. A match holds only '&', word characters and
				// ';', and none of these is special in a pattern, so each entity matches only
				// itself.
				s = s.replaceAll(entity, replacement);
			}
		}
		return s;
	}

	private static String decodeUnicode(String s) {

		// Matches decimal "&#20013;" and hex "&#x4E2D;" / "&#X4E2D;" forms.
		Pattern pattern = Pattern.compile("&#[x|X]?[0-9a-fA-F]+;");
		Matcher matcher = pattern.matcher(s);
		Set<String> entitySet = new HashSet<String>();
		// As in entityReplace, duplicates fold into one set entry, so "&#65;&#65;" is decoded by a
		// single replaceAll.
		while (matcher.find()) {
			String entity = matcher.group();
			entitySet.add(entity);
		}
		for (String entity : entitySet) {
			// Decimal is the default, as for "&#20013;". Only a leading x or X switches to hex.
			int radix = 10;
			// Strips the leading "&#" and the trailing ';'. For "&#x4E2D;", code becomes "x4E2D",
			// then "4E2D" with radix 16.
			String code = entity.substring(2, entity.length() - 1);
			// charAt(0) cannot fail. The pattern requires at least one hex digit in every match,
			// so code has at least one char, and it still has one after the x is dropped.
			if (code.charAt(0) == 'x' || code.charAt(0) == 'X') {
				code = code.substring(1);
				radix = 16;
			}
			// The catch covers NumberFormatException, which is a subclass of
			// IllegalArgumentException, so an overflowing value such as "&#99999999999;" is
			// skipped. It also covers Character.toChars rejecting a value above 0x10FFFF, such as
			// "&#x110000;".
			try {
				// The value is a full code point, so one above 0xFFFF gives its surrogate pair. A
				// decimal form that contains hex letters, such as "&#1a;", throws here.
				int newChar = Integer.parseInt(code, radix);
				// Code point 0x2be2 is removed from the text instead of being turned into a
				// character.
				if (newChar == 0x2be2)
					s = s.replaceAll(entity, "");
				else
					s = s.replaceAll(entity, Matcher.quoteReplacement(new String(Character.toChars(newChar))));

			} catch (IllegalArgumentException e) {
				// A code that fails to parse, or is no code point, leaves that entity unchanged and
				// moves on to the next one.
				e.printStackTrace();
			}
		}
		// Named entities were decoded in the earlier pass, so text that a numeric entity produces
		// is not decoded again. For example "&#38;amp;" ends as "&amp;", not "&".
		return s;
	}
}
