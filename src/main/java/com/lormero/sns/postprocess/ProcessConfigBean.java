/*
 * Per-host settings that PostProcessor looks up by host name and passes to the processor it loads;
 * the class only stores values.
 */
package com.lormero.sns.postprocess;

public class ProcessConfigBean {
	/**
	 * Matches a run of digits and commas, optionally followed by a dot and more digits: in price
	 * 1,299.50 it finds 1,299.50, and in 12 it finds 12; a lone comma also matches.
	 */
	public static final String DEFAULT_PRICE_REGEX = "[\\d,]+\\.?[\\d]*";

	/**
	 * The category separator fields below start at the same > but as literals, so changing this
	 * constant does not change their defaults.
	 */
	public static final String DEFAULT_LINK_SYMBOL = ">";

	/**
	 * Fully qualified name that PostProcessor loads with Class.forName and casts to SCDProcess, so
	 * it must name that class or a subclass with a no-argument constructor; a null here makes
	 * loading fail.
	 */
	private String processorClass;

	private int titleRowIdx = 0;

	private int titleRowNum = 1;

	/**
	 * Title defaults: row index 0, one row, joined with a single space.
	 */
	private String titleLinkSymb = " ";

	/**
	 * Left null unless set, as are catRegex and the two category replacement strings.
	 */
	private String titleRegex;

	private String catReplaceOldStr;

	private String catReplaceNewStr;

	private int catRowIdx = 0;

	private int catRowNum = -1;

	private String catRowLinkSymb = ">";

	private String catRegex;

	private String catColCutSymb = ">";

	private int catTokenIdx = 0;

	private int catTokenNum = -1;

	private String catColLinkSymb = ">";

	/**
	 * Defaults to empty rather than null.
	 */
	private String pricePicDir = "";
	
	/**
	 * Starts at the default pattern, so a host entry that never sets it still uses
	 * DEFAULT_PRICE_REGEX.
	 */
	private String priceRegex = DEFAULT_PRICE_REGEX; 
	
	public String getProcessorClass() {
		return processorClass;
	}

	public void setProcessorClass(String processorClass) {
		this.processorClass = processorClass;
	}

	public int getTitleRowIdx() {
		return titleRowIdx;
	}

	public void setTitleRowIdx(int titleRowIdx) {
		this.titleRowIdx = titleRowIdx;
	}

	public int getTitleRowNum() {
		return titleRowNum;
	}

	public void setTitleRowNum(int titleRowNum) {
		this.titleRowNum = titleRowNum;
	}

	public String getTitleLinkSymb() {
		return titleLinkSymb;
	}

	public void setTitleLinkSymb(String titleLinkSymb) {
		this.titleLinkSymb = titleLinkSymb;
	}

	public String getTitleRegex() {
		return titleRegex;
	}

	public void setTitleRegex(String titleRegex) {
		this.titleRegex = titleRegex;
	}

	public String getCatReplaceOldStr() {
		return catReplaceOldStr;
	}

	public void setCatReplaceOldStr(String catReplaceOldStr) {
		this.catReplaceOldStr = catReplaceOldStr;
	}

	public String getCatReplaceNewStr() {
		return catReplaceNewStr;
	}

	public void setCatReplaceNewStr(String catReplaceNewStr) {
		this.catReplaceNewStr = catReplaceNewStr;
	}

	public int getCatRowIdx() {
		return catRowIdx;
	}

	public void setCatRowIdx(int catRowIdx) {
		this.catRowIdx = catRowIdx;
	}

	public int getCatRowNum() {
		return catRowNum;
	}

	public void setCatRowNum(int catRowNum) {
		this.catRowNum = catRowNum;
	}

	public String getCatRowLinkSymb() {
		return catRowLinkSymb;
	}

	public void setCatRowLinkSymb(String catRowLinkSymb) {
		this.catRowLinkSymb = catRowLinkSymb;
	}

	public String getCatRegex() {
		return catRegex;
	}

	public void setCatRegex(String catRegex) {
		this.catRegex = catRegex;
	}

	public String getCatColCutSymb() {
		return catColCutSymb;
	}

	public void setCatColCutSymb(String catColCutSymb) {
		this.catColCutSymb = catColCutSymb;
	}

	public int getCatTokenIdx() {
		return catTokenIdx;
	}

	public void setCatTokenIdx(int catTokenIdx) {
		this.catTokenIdx = catTokenIdx;
	}

	public int getCatTokenNum() {
		return catTokenNum;
	}

	public void setCatTokenNum(int catTokenNum) {
		this.catTokenNum = catTokenNum;
	}

	public String getCatColLinkSymb() {
		return catColLinkSymb;
	}

	public void setCatColLinkSymb(String catColLinkSymb) {
		this.catColLinkSymb = catColLinkSymb;
	}

	public String getPricePicDir() {
		return pricePicDir;
	}

	public void setPricePicDir(String pricePicDir) {
		this.pricePicDir = pricePicDir;
	}

	public String getPriceRegex() {
		return priceRegex;
	}

	public void setPriceRegex(String priceRegex) {
		this.priceRegex = priceRegex;
	}
	
	public static String getDefaultPriceRegex() {
		return DEFAULT_PRICE_REGEX;
	}
	
	public static String getDefaultLinkSymbol() {
		return DEFAULT_LINK_SYMBOL;
	}
}
