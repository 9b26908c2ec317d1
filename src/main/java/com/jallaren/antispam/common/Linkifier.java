/*
 * Finds web addresses, email addresses, phone numbers and street addresses in a Spannable and
 * covers each with an NQLineClickable span. addLinks is the entry point: it clears old
 * NQLineClickable spans, then asks gatherMatches and gatherAddresses to fill one shared list of
 * LinkMatch entries for the kinds chosen by the Linkify mask bits. sortAndRemoveOverlaps then
 * orders that list and drops overlapping entries. Spans are attached only after this pruning, so
 * no two spans overlap.
 */
package com.jallaren.antispam.common;

import android.text.Spannable;
import android.util.Patterns;
import android.text.util.Linkify;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Linkifier {
	public Linkifier() {
		super();
	}

	public interface TransformFilter {
		public abstract String transform(Matcher match, String url);
	}

	public interface MatchFilter {
		public abstract boolean acceptMatch(CharSequence s, int start, int end);
	}

	/**
	 * Rejects a match right after an '@', so the host part of an email address does not also
	 * become a web link.
	 */
	public static final MatchFilter notAtSignFilter = new MatchFilter() {
		public final boolean acceptMatch(CharSequence s, int start, int end) {
			return (start == 0) || (s.charAt(start - 1) != '@');
		}
	};

	/**
	 * Accepts a match only once it holds five or more digits, returning at the fifth; "12-34" has
	 * four and is rejected.
	 */
	public static final MatchFilter minDigitsFilter = new MatchFilter() {
		public final boolean acceptMatch(CharSequence s, int start, int end) {
			int foundDigits = 0;
			for (int i = start; i < end; i++) {
				if (Character.isDigit(s.charAt(i))) {
					foundDigits += 1;
				}
				if (foundDigits >= 5) {
					return true;
				}
			}
			return false;
		}
	};

	public static final TransformFilter geoTransform = new TransformFilter() {
		public final String transform(Matcher match, String url) {
			return Patterns.digitsAndPlusOnly(match);
		}
	};

	/**
	 * Adds every match of the pattern that passes the optional filter, with its url put through
	 * withSchemePrefix.
	 */
	private static final void gatherMatches(ArrayList<LinkMatch> links, Spannable s, Pattern pattern, String[] schemes, MatchFilter matchFilter,
			TransformFilter transformFilter) {
		Matcher matcher = pattern.matcher(s);
		while (matcher.find()) {
			int start = matcher.start();
			int end = matcher.end();
			if (Patterns.PHONE.toString().equals(pattern.toString())) {// 电话小于五位不框色
				if (matcher.group(0).length() < 5) {// is phone number lenght <5 then going out
					continue;
				}
			}

			if (matchFilter == null || matchFilter.acceptMatch(s, start, end)) {
				LinkMatch spec = new LinkMatch();

				spec.url = withSchemePrefix(matcher.group(0), schemes, matcher, transformFilter);
				spec.start = start;
				spec.end = end;

				links.add(spec);
			}
		}
	}

	/**
	 * locNum holds the offset of substring within the whole text, so positions found in the
	 * shortened substring map back to the full text. Example: an address at 3 of length 10 gives
	 * start 3 and end 13, and the next search starts from text offset 13.
	 */
	private static final void gatherAddresses(ArrayList<LinkMatch> links, Spannable s) {
		int locNum = 0;

		String originalString = s.toString();
		String substring = originalString;
		while (true) {
			String address = WebView.findAddress(substring);

			if (address == null) {
				break;
			}

			int addressStart = substring.indexOf(address);

			if (addressStart < 0) {
				break;
			}

			LinkMatch spec = new LinkMatch();
			int addressEnd = addressStart + address.length();

			spec.start = locNum + addressStart;
			spec.end = locNum + addressEnd;
			// The substring is cut before encoding, so a failed encode skips only this address and
			// the search still moves forward.
			substring = substring.substring(addressEnd);
			locNum += addressEnd;

			String addressUrl = null;
			try {
				addressUrl = URLEncoder.encode(address, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				continue;
			}
			spec.url = "geo:0,0?q=" + addressUrl;

			links.add(spec);
		}
	}

	/**
	 * Sorts by start ascending, and for equal starts by longer span first. For each overlapping
	 * neighbour pair it keeps a span that contains the other, or else the longer one. Example:
	 * [0,6) and [4,12) drops [0,6). Equal lengths keep both and move on.
	 */
	private static final void sortAndRemoveOverlaps(ArrayList<LinkMatch> links) {
		Collections.sort(links, new Comparator() {
			public final int compare(Object lhs, Object rhs) {
				LinkMatch m1 = (LinkMatch) lhs;
				LinkMatch m2 = (LinkMatch) rhs;

				if (m1.start < m2.start) {
					return -1;
				} else if (m1.start > m2.start) {
					return 1;
				}

				if (m1.end < m2.end) {
					return 1;
				} else if (m1.end > m2.end) {
					return -1;
				}

				return 0;
			}

			public final boolean equals(Object o) {
				return false;
			}
		});

		int len = links.size();
		int i = 0;

		while (i < len - 1) {
			LinkMatch first = links.get(i);
			LinkMatch second = links.get(i + 1);
			int remove = -1;

			if ((first.start <= second.start) && (first.end > second.start)) {
				if (second.end <= first.end) {
					remove = i + 1;
				} else if ((first.end - first.start) > (second.end - second.start)) {
					remove = i + 1;
				} else if ((first.end - first.start) < (second.end - second.start)) {
					remove = i;
				}

				if (remove != -1) {
					links.remove(remove);
					len--;
					continue;
				}
			}

			i++;
		}
	}

	/**
	 * SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is typed at its edges.
	 */
	private static final void addLinkSpan(String url, final int start, final int end, Spannable text) {
		text.setSpan(new NQLineClickable(url), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	private static final String withSchemePrefix(String group, String[] schemes, Matcher matcher, TransformFilter filter) {
		String result = filter != null ? filter.transform(matcher, group) : group;
		boolean allowed = false;

		for (int i = 0; i < schemes.length; i++) {
			if (result.regionMatches(true, 0, schemes[i], 0, schemes[i].length())) {
				allowed = true;
				if (!result.regionMatches(false, 0, schemes[i], 0, schemes[i].length())) {
					result = schemes[i] + result.substring(schemes[i].length());
				}
				break;
			}
		}

		return !allowed ? schemes[0] + result : result;
	}

	public static final boolean addLinks(Spannable text, int mask) {
		if (mask == 0) {
			return false;
		}

		// Old spans are removed before any search, so a call that finds nothing still clears
		// earlier links. A zero mask returns early and leaves them in place.
		NQLineClickable[] old = text.getSpans(0, text.length(), NQLineClickable.class);

		for (int i = old.length - 1; i >= 0; i--) {
			text.removeSpan(old[i]);
		}

		ArrayList<LinkMatch> links = new ArrayList<LinkMatch>();

		if ((mask & Linkify.WEB_URLS) != 0) {
			gatherMatches(links, text, Patterns.WEB_URL, new String[] { "http://", "https://", "rtsp://" }, notAtSignFilter, null);
		}

		if ((mask & Linkify.EMAIL_ADDRESSES) != 0) {
			gatherMatches(links, text, Patterns.EMAIL_ADDRESS, new String[] { "mailto:" }, null, null);
		}

		if ((mask & Linkify.PHONE_NUMBERS) != 0) {
			gatherMatches(links, text, Patterns.PHONE, new String[] { "tel:" }, minDigitsFilter, geoTransform);
		}

		if ((mask & Linkify.MAP_ADDRESSES) != 0) {
			gatherAddresses(links, text);
		}

		// The sort is stable and equal spans drop the later one, so identical ranges keep the kind
		// gathered first: web, then email, then phone, then address.
		sortAndRemoveOverlaps(links);

		if (links.size() == 0) {
			return false;
		}

		for (LinkMatch link : links) {
			addLinkSpan(link.url, link.start, link.end, text);
		}

		return true;
	}

}
