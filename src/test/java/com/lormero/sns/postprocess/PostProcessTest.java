/*
 * Checks the SCDProcess rules that turn a crawled document into a processed one: title rows and
 * regex, price parsing and range, required fields, category rows and tokens, content values and
 * brand from attributes. It also covers The360buyProcess's fixed price value and the parsing of
 * process.xml. SCDPros returns false when it rejects the document.
 */
package com.lormero.sns.postprocess;

import static org.junit.Assert.*;

import com.lormero.sns.util.ConfigFileParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

/**
 * 后处理规则(SCDProcess, The360buyProcess)与process.xml的解析
 */
public class PostProcessTest {
	/**
	 * Base document with DOCID, Picture, Source and Url; the extra name/value pairs are appended
	 * in order, so a repeated name adds more values.
	 */
	static DocInfo orig(String... pairs) {
		DocInfo d = new DocInfo();
		d.addDocPrpt("DOCID", "id1");
		d.addDocPrpt("Picture", "http://p/1.png");
		d.addDocPrpt("Source", "淘宝网");
		d.addDocPrpt("Url", "http://u/1");
		for (int i = 0; i < pairs.length; i += 2)
			d.addDocPrpt(pairs[i], pairs[i + 1]);
		return d;
	}

	static String first(DocInfo doc, String key) {
		return doc.getDocPrptValues(key).iterator().next();
	}

	/**
	 * Writes the given web entries under a process root into a temp file and parses them into a
	 * map keyed by host name.
	 */
	static Map<String, ProcessConfigBean> parse(String webs) throws Exception {
		File f = File.createTempFile("process", ".xml");
		Files.write(f.toPath(), ("<process>" + webs + "</process>").getBytes(StandardCharsets.UTF_8));
		return ConfigFileParser.parseProcessConfigFile(f);
	}

	@Test
	public void titleTakesTheConfiguredRowsAndRegex() {
		ProcessConfigBean bean = new ProcessConfigBean();
		bean.setTitleRowIdx(1);
		bean.setTitleRowNum(2);
		bean.setTitleLinkSymb("-");
		// The blank first title is not counted, so the values A1, B2, C3 give rows 1 and 2 joined
		// by -, which is B2-C3.
		DocInfo o = orig("Title", " ", "Title", "A1", "Title", "B2", "Title", "C3", "Price", "1");
		DocInfo doc = new DocInfo();
		assertTrue(new SCDProcess().SCDPros(o, doc, bean));
		assertEquals("B2-C3", first(doc, "Title"));

		// The regex keeps only the matched part of the joined title, B2-C. A regex with no match,
		// Z9, rejects the document.
		bean.setTitleRegex("[A-Z]\\d-[A-Z]");
		doc = new DocInfo();
		assertTrue(new SCDProcess().SCDPros(o, doc, bean));
		assertEquals("B2-C", first(doc, "Title"));
		bean.setTitleRegex("Z9");
		assertFalse(new SCDProcess().SCDPros(o, new DocInfo(), bean));
	}

	@Test
	public void priceSkipsPicturesAndOutOfRangeValues() {
		ProcessConfigBean bean = new ProcessConfigBean();
		DocInfo doc = new DocInfo();
		// A value with pic in it, the non-numeric abc and the out-of-range 2,000,000 are passed
		// over. ￥1,299.50 loses its sign and commas and is stored as 1299.5.
		assertTrue(new SCDProcess().SCDPros(orig("Title", "t", "Price", "12.pic", "Price", "abc", "Price", "2,000,000",
				"Price", "￥1,299.50"), doc, bean));
		assertEquals("1299.5", first(doc, "Price"));
		// A document whose only price is out of range is rejected.
		assertFalse(new SCDProcess().SCDPros(orig("Title", "t", "Price", "2,000,000"), new DocInfo(), bean));

		doc = new DocInfo();
		// The360buyProcess accepts a document with no price and puts a fixed text in Price.
		assertTrue(new The360buyProcess().SCDPros(orig("Title", "t"), doc, bean));
		assertEquals("价格图片解析", first(doc, "Price"));
	}

	@Test
	public void requiredFieldsRejectTheDocument() {
		ProcessConfigBean bean = new ProcessConfigBean();
		// A missing DOCID, a Source with markup and a missing Title each reject the document.
		assertFalse(new SCDProcess().SCDPros(stripped("DOCID"), new DocInfo(), bean));
		DocInfo bad = orig("Title", "t", "Price", "1");
		bad.removePrpt("Source");
		bad.addDocPrpt("Source", "<b>淘宝网</b>");
		assertFalse(new SCDProcess().SCDPros(bad, new DocInfo(), bean));
		assertFalse(new SCDProcess().SCDPros(orig("Price", "1"), new DocInfo(), bean));
	}

	static DocInfo stripped(String key) {
		DocInfo d = orig("Title", "t", "Price", "1");
		d.removePrpt(key);
		return d;
	}

	@Test
	public void categoryRowsFromProcessXmlAndTokens() throws Exception {
		// catRowIdx 1 and catRowNum 2 are read from process.xml.
		ProcessConfigBean bean = parse("<web><hostName>a.com</hostName><processorClass>x.P</processorClass>"
				+ "<catRowIdx>1</catRowIdx><catRowNum>2</catRowNum></web>").get("a.com");
		assertEquals(1, bean.getCatRowIdx());
		assertEquals(2, bean.getCatRowNum());
		DocInfo doc = new DocInfo();
		// The lone > is not counted as a row, so rows 1 and 2 are R1 and R2. They are joined by >
		// into OriginalCategory, and Category stays empty.
		new SCDProcess().SCDPros(orig("Title", "t", "Price", "1", "Category", "R0", "Category", ">", "Category", "R1",
				"Category", "R2", "Category", "R3"), doc, bean);
		assertEquals("R1>R2", first(doc, "OriginalCategory"));
		assertTrue(doc.getDocPrptValues("Category").isEmpty());

		// Token mode replaces the old string with the new one, then takes tokens by index and
		// count.
		bean = new ProcessConfigBean();
		bean.setCatTokenIdx(1);
		bean.setCatTokenNum(2);
		bean.setCatReplaceOldStr(" / ");
		bean.setCatReplaceNewStr(">");
		doc = new DocInfo();
		// Replacing the slash with > and dropping inner spaces gives the tokens 家居, 厨房用品, 水杯 and
		// 杯盖; tokens 1 and 2 give 厨房用品>水杯.
		new SCDProcess().SCDPros(orig("Title", "t", "Price", "1", "Category", "家居 / 厨房 用品>水杯>杯盖"), doc, bean);
		assertEquals("厨房用品>水杯", first(doc, "OriginalCategory"));
		doc = new DocInfo();
		// The over-long token is left out, so only 厨房 remains.
		new SCDProcess().SCDPros(orig("Title", "t", "Price", "1", "Category", "家居>厨房>这是一个非常非常非常长的类目名称"), doc, bean);
		assertEquals("厨房", first(doc, "OriginalCategory"));
		doc = new DocInfo();
		// Without any Category, no OriginalCategory is set.
		new SCDProcess().SCDPros(orig("Title", "t", "Price", "1"), doc, bean);
		assertTrue(doc.getDocPrptValues("OriginalCategory").isEmpty());
	}

	@Test
	public void contentKeepsEachValueOnce() {
		DocInfo doc = new DocInfo();
		// Content values are trimmed and kept in order.
		new SCDProcess().SCDPros(orig("Title", "t", "Price", "1", "Content", " a ", "Content", "b"), doc, new ProcessConfigBean());
		assertEquals(Arrays.asList("a", "b"), doc.getDocPrptValues("Content"));
	}

	@Test
	public void brandComesFromTheBrandAttribute() {
		ProcessConfigBean bean = new ProcessConfigBean();
		DocInfo doc = new DocInfo();
		// Brand comes from the 品牌 entry of the comma-separated attribute, and Attribute itself
		// stays unchanged. A brand value that is too long is not set.
		new SCDProcess().SCDPros(orig("Title", "t", "Price", "1", "Attribute", "颜色:红,品牌:Lormero,尺码:M"), doc, bean);
		assertEquals("Lormero", first(doc, "Brand"));
		assertEquals("颜色:红,品牌:Lormero,尺码:M", first(doc, "Attribute"));
		doc = new DocInfo();
		new SCDProcess().SCDPros(orig("Title", "t", "Price", "1", "Attribute", "品牌:AVeryLongBrandName"), doc, bean);
		assertFalse(doc.containsPrptName("Brand"));
	}

	@Test
	public void processXmlSkipsIncompleteAndBadEntries() throws Exception {
		// Entry a has no processorClass and entry b has a non-numeric value, so only c is kept.
		// Numbers it leaves unset default to -1, and a missing file gives an empty map.
		Map<String, ProcessConfigBean> m = parse("<web><hostName>a.com</hostName></web>"
				+ "<web><hostName>b.com</hostName><processorClass>x.P</processorClass><titleRowldx>x</titleRowldx></web>"
				+ "<web><hostName>c.com</hostName><processorClass>x.P</processorClass><titleRowNum>3</titleRowNum>"
				+ "<priceRegex>\\d+</priceRegex></web>");
		assertEquals(Arrays.asList("c.com"), Arrays.asList(m.keySet().toArray()));
		assertEquals(3, m.get("c.com").getTitleRowNum());
		assertEquals("\\d+", m.get("c.com").getPriceRegex());
		assertEquals(-1, m.get("c.com").getCatRowNum());
		assertTrue(ConfigFileParser.parseProcessConfigFile(new File("no-such-file.xml")).isEmpty());
	}
}
