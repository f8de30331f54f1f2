/*
 * Plain holder of appearance and app settings, all kept as strings. It covers navigation, row,
 * section bar and page colours, an ad id, a mailing-list prompt and a UseTextColors value. The
 * adapters add '#' to colour values, and for backgrounds they add "#B0" in front. A row colour
 * must therefore be six hex digits with no '#', or Color.parseColor rejects it.
 */
package cn.fendalor.bizapp.base.bean;

public class Settings {
	private String NavigationBarColor;
	private String AdWhirlID;
	private String MailingListPrompt;
	/**
	 * Background for adapter positions 0, 2, 4 and so on; null or empty leaves the row unchanged.
	 */
	private String OddRowColor;
	/**
	 * Background for positions 1, 3, 5 and so on; when it is unset, EvenRowTextColor is not
	 * applied either.
	 */
	private String EvenRowColor;
	/**
	 * Text colour for even positions; "FFFFFF" in any case is skipped.
	 */
	private String OddRowTextColor;
	/**
	 * Text colour for odd positions, skipped when "FFFFFF" or when EvenRowColor is unset.
	 */
	private String EvenRowTextColor;
	private String UseTextColors;
	private String NavigationTextColor;
	private String NavigationTextShadowColor;
	/**
	 * Background of GroupListAdapter section headers; null, empty and "FFFFFF" keep the layout's
	 * colour.
	 */
	private String SectionBarColor;
	/**
	 * Text colour of section headers, with the same skip rules as SectionBarColor.
	 */
	private String SectionBarTextColor;
	private String PageBgColor;
	private String PageTextColor;
	
	public String getOddRowColor() {
		return OddRowColor;
	}
	public void setOddRowColor(String oddRowColor) {
		OddRowColor = oddRowColor;
	}
	public String getEvenRowColor() {
		return EvenRowColor;
	}
	public void setEvenRowColor(String evenRowColor) {
		EvenRowColor = evenRowColor;
	}
	public String getNavigationBarColor() {
		return NavigationBarColor;
	}
	public void setNavigationBarColor(String navigationBarColor) {
		NavigationBarColor = navigationBarColor;
	}
	public String getAdWhirlID() {
		return AdWhirlID;
	}
	public void setAdWhirlID(String adWhirlID) {
		AdWhirlID = adWhirlID;
	}
	public String getMailingListPrompt() {
		return MailingListPrompt;
	}
	public void setMailingListPrompt(String mailingListPrompt) {
		MailingListPrompt = mailingListPrompt;
	}
	public String getOddRowTextColor() {
		return OddRowTextColor;
	}
	public void setOddRowTextColor(String oddRowTextColor) {
		OddRowTextColor = oddRowTextColor;
	}
	public String getEvenRowTextColor() {
		return EvenRowTextColor;
	}
	public void setEvenRowTextColor(String evenRowTextColor) {
		EvenRowTextColor = evenRowTextColor;
	}
	public String getUseTextColors() {
		return UseTextColors;
	}
	public void setUseTextColors(String useTextColors) {
		UseTextColors = useTextColors;
	}
	public String getNavigationTextColor() {
		return NavigationTextColor;
	}
	public void setNavigationTextColor(String navigationTextColor) {
		NavigationTextColor = navigationTextColor;
	}
	public String getNavigationTextShadowColor() {
		return NavigationTextShadowColor;
	}
	public void setNavigationTextShadowColor(String navigationTextShadowColor) {
		NavigationTextShadowColor = navigationTextShadowColor;
	}
	public String getSectionBarColor() {
		return SectionBarColor;
	}
	public void setSectionBarColor(String sectionBarColor) {
		SectionBarColor = sectionBarColor;
	}
	public String getSectionBarTextColor() {
		return SectionBarTextColor;
	}
	public void setSectionBarTextColor(String sectionBarTextColor) {
		SectionBarTextColor = sectionBarTextColor;
	}
	public String getPageBgColor() {
		return PageBgColor;
	}
	public void setPageBgColor(String pageBgColor) {
		PageBgColor = pageBgColor;
	}
	public String getPageTextColor() {
		return PageTextColor;
	}
	public void setPageTextColor(String pageTextColor) {
		PageTextColor = pageTextColor;
	}
}
