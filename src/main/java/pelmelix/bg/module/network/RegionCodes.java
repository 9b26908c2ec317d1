/*
 * Holds fixed code-to-name tables for a two-level region hierarchy, a set of carriers and each
 * carrier's brands, and hands them out as newly built lists of CodeName entries. The provinces
 * table supplies the keys that getCities accepts, and the carriers table supplies the keys that
 * getBrands accepts. A caller therefore lists the top level first, then passes a chosen entry's
 * code back in to get the matching second level. Each getter fills a new ArrayList with one new
 * CodeName per stored entry, either through copyList or through an equivalent loop. Lookups whose
 * code matches no branch return null rather than an empty list.
 */
package pelmelix.bg.module.network;

import java.util.ArrayList;

/**
 * Has only static members and no instance state; callers in this package reach the tables through
 * the static getters or the public arrays directly.
 */
final class RegionCodes
{
  /**
   * Top-level table of 31 entries, ordered by the numeric value of the code from 10 up to 991.
   * Codes are two- or three-digit strings matched by exact string equality in getCities, and each
   * code here has its own branch there. An entry added here without a matching branch in getCities
   * would make getCities return null for that code.
   */
  public static CodeName[] provinces = { new CodeName("10", "\u5317\u4eac"), new CodeName("20", "\u5ee3\u6771"), new CodeName("21", "\u4e0a\u6d77"), new CodeName("22", "\u5929\u6d25"), new CodeName("23", "\u91cd\u6176"), new CodeName("24", "\u907c\u5be7"), new CodeName("25", "\u6c5f\u8607"), new CodeName("27", "\u6e56\u5317"), new CodeName("28", "\u56db\u5ddd"), new CodeName("29", "\u965d\u897f"), new CodeName("311", "\u6cb3\u5317"), new CodeName("351", "\u5c71\u897f"), new CodeName("371", "\u6cb3\u5357"), new CodeName("431", "\u5409\u6797"), new CodeName("451", "\u9ed1\u9f8d\u6c5f"), new CodeName("471", "\u5167\u8499\u53e4"), new CodeName("531", "\u5c71\u6771"), new CodeName("551", "\u5b89\u5fbd"), new CodeName("571", "\u6d59\u6c5f"), new CodeName("591", "\u798f\u5efa"), new CodeName("731", "\u6e56\u5357"), new CodeName("771", "\u5ee3\u897f"), new CodeName("791", "\u6c5f\u897f"), new CodeName("851", "\u8cb4\u5dde"), new CodeName("871", "\u96f2\u5357"), new CodeName("891", "\u897f\u85cf"), new CodeName("898", "\u6d77\u5357"), new CodeName("931", "\u7518\u8085"), new CodeName("951", "\u5be7\u590f"), new CodeName("971", "\u9752\u6d77"), new CodeName("991", "\u65b0\u7586") };
  /**
   * Each ...Cities array begins with an entry whose code equals the code that selects it in
   * getCities; for example, jiangsuCities begins with "25". Single-entry arrays such as this one
   * hold only that entry. Codes after the first entry in an array are not keys for any lookup in
   * this class.
   */
  public static CodeName[] beijingCities = { new CodeName("10", "\u5317\u4eac") };
  public static CodeName[] guangdongCities = { new CodeName("20", "\u5ee3\u5dde"), new CodeName("755", "\u6df1\u5733"), new CodeName("756", "\u73e0\u6d77"), new CodeName("769", "\u6771\u839e"), new CodeName("760", "\u4e2d\u5c71"), new CodeName("757", "\u4f5b\u5c71"), new CodeName("660", "\u6c55\u5c3e"), new CodeName("662", "\u967d\u6c5f"), new CodeName("754", "\u6c55\u982d"), new CodeName("759", "\u6e5b\u6c5f"), new CodeName("753", "\u6885\u5dde"), new CodeName("663", "\u63ed\u967d"), new CodeName("668", "\u8302\u540d"), new CodeName("750", "\u6c5f\u9580"), new CodeName("751", "\u97f6\u95dc"), new CodeName("752", "\u60e0\u5dde"), new CodeName("758", "\u8087\u6176"), new CodeName("768", "\u6f6e\u5dde"), new CodeName("766", "\u96f2\u6d6e"), new CodeName("762", "\u6cb3\u6e90"), new CodeName("763", "\u6e05\u9060") };
  public static CodeName[] shanghaiCities = { new CodeName("21", "\u4e0a\u6d77") };
  public static CodeName[] tianjinCities = { new CodeName("22", "\u5929\u6d25") };
  public static CodeName[] chongqingCities = { new CodeName("23", "\u91cd\u6176") };
  public static CodeName[] liaoningCities = { new CodeName("24", "\u700b\u967d"), new CodeName("247", "\u9435\u5dba"), new CodeName("411", "\u5927\u9023"), new CodeName("412", "\u978d\u5c71"), new CodeName("245", "\u64ab\u9806"), new CodeName("414", "\u672c\u6eaa"), new CodeName("415", "\u4e39\u6771"), new CodeName("416", "\u9326\u5dde"), new CodeName("417", "\u71df\u53e3"), new CodeName("418", "\u961c\u65b0"), new CodeName("419", "\u907c\u967d"), new CodeName("421", "\u671d\u967d"), new CodeName("427", "\u76e4\u9326"), new CodeName("429", "\u846b\u8606\u5cf6") };
  public static CodeName[] jiangsuCities = { new CodeName("25", "\u5357\u4eac"), new CodeName("510", "\u7121\u932b"), new CodeName("511", "\u93ae\u6c5f"), new CodeName("512", "\u8607\u5dde"), new CodeName("513", "\u5357\u901a"), new CodeName("514", "\u63da\u5dde"), new CodeName("515", "\u9e7d\u57ce"), new CodeName("516", "\u5f90\u5dde"), new CodeName("517", "\u6dee\u5b89"), new CodeName("518", "\u9023\u96f2\u6e2f"), new CodeName("519", "\u5e38\u5dde"), new CodeName("523", "\u6cf0\u5dde"), new CodeName("527", "\u5bbf\u9077") };
  public static CodeName[] hubeiCities = { new CodeName("27", "\u6b66\u6f22"), new CodeName("710", "\u8944\u967d"), new CodeName("711", "\u9102\u5dde"), new CodeName("712", "\u5b5d\u611f"), new CodeName("713", "\u9ec3\u5ca1"), new CodeName("714", "\u9ec3\u77f3"), new CodeName("715", "\u54b8\u5be7"), new CodeName("716", "\u834a\u5dde"), new CodeName("717", "\u5b9c\u660c"), new CodeName("718", "\u6069\u65bd"), new CodeName("719", "\u5341\u5830"), new CodeName("722", "\u96a8\u5dde"), new CodeName("724", "\u834a\u9580"), new CodeName("728", "\u6c5f\u6f22") };
  public static CodeName[] sichuanCities = { new CodeName("28", "\u6210\u90fd"), new CodeName("282", "\u8cc7\u967d"), new CodeName("283", "\u7709\u5c71"), new CodeName("812", "\u6500\u679d\u82b1"), new CodeName("813", "\u81ea\u8ca2"), new CodeName("816", "\u7dbf\u967d"), new CodeName("817", "\u5357\u5145"), new CodeName("818", "\u9054\u5dde"), new CodeName("825", "\u9042\u5be7"), new CodeName("826", "\u5ee3\u5b89"), new CodeName("827", "\u5df4\u4e2d"), new CodeName("830", "\u7018\u5dde"), new CodeName("831", "\u5b9c\u8cd3"), new CodeName("832", "\u5167\u6c5f"), new CodeName("833", "\u6a02\u5c71"), new CodeName("834", "\u6dbc\u5c71\u5f5d\u65cf\u81ea\u6cbb\u5dde"), new CodeName("835", "\u96c5\u5b89"), new CodeName("836", "\u7518\u5b5c\u85cf\u65cf\u81ea\u6cbb\u5dde"), new CodeName("837", "\u963f\u58e9\u85cf\u65cf\u7f8c\u65cf\u81ea\u6cbb\u5dde"), new CodeName("838", "\u5fb7\u967d"), new CodeName("839", "\u5ee3\u5143") };
  public static CodeName[] shaanxiCities = { new CodeName("29", "\u897f\u5b89"), new CodeName("293", "\u54b8\u967d"), new CodeName("911", "\u5ef6\u5b89"), new CodeName("912", "\u6986\u6797"), new CodeName("913", "\u6e2d\u5357"), new CodeName("914", "\u5546\u6d1b"), new CodeName("915", "\u5b89\u5eb7"), new CodeName("916", "\u6f22\u4e2d"), new CodeName("917", "\u5bf6\u96de"), new CodeName("919", "\u9285\u5ddd") };
  public static CodeName[] hebeiCities = { new CodeName("311", "\u77f3\u5bb6\u838a"), new CodeName("310", "\u90af\u9132"), new CodeName("312", "\u4fdd\u5b9a"), new CodeName("313", "\u5f35\u5bb6\u53e3"), new CodeName("314", "\u627f\u5fb7"), new CodeName("315", "\u5510\u5c71"), new CodeName("316", "\u5eca\u574a"), new CodeName("317", "\u6ec4\u5dde"), new CodeName("318", "\u8861\u6c34"), new CodeName("319", "\u90a2\u53f0"), new CodeName("335", "\u79e6\u7687\u5cf6") };
  public static CodeName[] shanxiCities = { new CodeName("351", "\u592a\u539f"), new CodeName("349", "\u6714\u5dde"), new CodeName("350", "\u5ffb\u5dde"), new CodeName("352", "\u5927\u540c"), new CodeName("353", "\u967d\u6cc9"), new CodeName("354", "\u6649\u4e2d"), new CodeName("355", "\u9577\u6cbb"), new CodeName("356", "\u6649\u57ce"), new CodeName("357", "\u81e8\u6c7e"), new CodeName("358", "\u5442\u6881"), new CodeName("359", "\u904b\u57ce") };
  public static CodeName[] henanCities = { new CodeName("371", "\u912d\u5dde"), new CodeName("370", "\u5546\u4e18"), new CodeName("372", "\u5b89\u967d"), new CodeName("373", "\u65b0\u9109"), new CodeName("374", "\u8a31\u660c"), new CodeName("375", "\u5e73\u9802\u5c71"), new CodeName("376", "\u4fe1\u967d"), new CodeName("377", "\u5357\u967d"), new CodeName("378", "\u958b\u5c01"), new CodeName("379", "\u6d1b\u967d"), new CodeName("391", "\u7126\u4f5c\u3001\u6fdf\u6e90"), new CodeName("392", "\u9db4\u58c1"), new CodeName("393", "\u6fee\u967d"), new CodeName("394", "\u5468\u53e3"), new CodeName("395", "\u6f2f\u6cb3"), new CodeName("396", "\u99d0\u99ac\u5e97"), new CodeName("398", "\u4e09\u9580\u5cfd") };
  public static CodeName[] jilinCities = { new CodeName("431", "\u9577\u6625"), new CodeName("432", "\u5409\u6797"), new CodeName("433", "\u5ef6\u908a\u671d\u9bae\u65cf\u81ea\u6cbb\u5dde"), new CodeName("434", "\u56db\u5e73"), new CodeName("435", "\u901a\u5316"), new CodeName("436", "\u767d\u57ce"), new CodeName("437", "\u907c\u6e90"), new CodeName("438", "\u677e\u539f"), new CodeName("439", "\u767d\u5c71") };
  public static CodeName[] heilongjiangCities = { new CodeName("451", "\u54c8\u723e\u6ff1"), new CodeName("452", "\u9f4a\u9f4a\u54c8\u723e"), new CodeName("453", "\u7261\u4e39\u6c5f"), new CodeName("454", "\u4f73\u6728\u65af"), new CodeName("455", "\u7d8f\u5316"), new CodeName("456", "\u9ed1\u6cb3"), new CodeName("457", "\u5927\u8208\u5b89\u5dba"), new CodeName("458", "\u4f0a\u6625"), new CodeName("459", "\u5927\u6176"), new CodeName("464", "\u4e03\u53f0\u6cb3"), new CodeName("467", "\u96de\u897f"), new CodeName("468", "\u9db4\u5d17"), new CodeName("469", "\u96d9\u9d28\u5c71") };
  public static CodeName[] innerMongoliaCities = { new CodeName("471", "\u547c\u548c\u6d69\u7279"), new CodeName("470", "\u547c\u502b\u8c9d\u723e"), new CodeName("472", "\u5305\u982d"), new CodeName("473", "\u70cf\u6d77"), new CodeName("474", "\u70cf\u862d\u5bdf\u5e03"), new CodeName("475", "\u901a\u907c"), new CodeName("476", "\u8d64\u5cf0"), new CodeName("477", "\u9102\u723e\u591a\u65af"), new CodeName("478", "\u5df4\u5f65\u6dd6\u723e"), new CodeName("479", "\u932b\u6797\u90ed\u52d2\u76df"), new CodeName("482", "\u8208\u5b89\u76df"), new CodeName("483", "\u963f\u62c9\u5584\u76df") };
  public static CodeName[] shandongCities = { new CodeName("531", "\u6fdf\u5357"), new CodeName("530", "\u83cf\u6fa4"), new CodeName("532", "\u9752\u5cf6"), new CodeName("533", "\u6dc4\u535a"), new CodeName("534", "\u5fb7\u5dde"), new CodeName("535", "\u7159\u53f0"), new CodeName("536", "\u6ff0\u574a"), new CodeName("537", "\u6fdf\u5be7"), new CodeName("538", "\u6cf0\u5b89"), new CodeName("539", "\u81e8\u6c82"), new CodeName("543", "\u6ff1\u5dde"), new CodeName("546", "\u6771\u71df"), new CodeName("631", "\u5a01\u6d77"), new CodeName("632", "\u68d7\u838a"), new CodeName("633", "\u65e5\u7167"), new CodeName("634", "\u840a\u856a"), new CodeName("635", "\u804a\u57ce") };
  public static CodeName[] anhuiCities = { new CodeName("551", "\u5408\u80a5"), new CodeName("550", "\u6ec1\u5dde"), new CodeName("552", "\u868c\u57e0"), new CodeName("553", "\u856a\u6e56"), new CodeName("554", "\u6dee\u5357"), new CodeName("555", "\u99ac\u978d\u5c71"), new CodeName("556", "\u5b89\u6176"), new CodeName("557", "\u5bbf\u5dde"), new CodeName("558", "\u961c\u967d\u3001\u4eb3\u5dde"), new CodeName("559", "\u9ec3\u5c71"), new CodeName("561", "\u6dee\u5317"), new CodeName("562", "\u9285\u9675"), new CodeName("563", "\u5ba3\u57ce"), new CodeName("564", "\u516d\u5b89"), new CodeName("565", "\u5de2\u6e56"), new CodeName("566", "\u6c60\u5dde") };
  public static CodeName[] zhejiangCities = { new CodeName("571", "\u676d\u5dde"), new CodeName("570", "\u8862\u5dde"), new CodeName("572", "\u6e56\u5dde"), new CodeName("573", "\u5609\u8208"), new CodeName("574", "\u5be7\u6ce2"), new CodeName("575", "\u7d39\u8208"), new CodeName("576", "\u53f0\u5dde"), new CodeName("577", "\u6eab\u5dde"), new CodeName("578", "\u9e97\u6c34"), new CodeName("579", "\u91d1\u83ef"), new CodeName("580", "\u821f\u5c71") };
  public static CodeName[] fujianCities = { new CodeName("591", "\u798f\u5dde"), new CodeName("592", "\u5ec8\u9580"), new CodeName("593", "\u5be7\u5fb7"), new CodeName("594", "\u8386\u7530"), new CodeName("595", "\u6cc9\u5dde"), new CodeName("596", "\u6f33\u5dde"), new CodeName("597", "\u9f8d\u5ca9"), new CodeName("598", "\u4e09\u660e"), new CodeName("599", "\u5357\u5e73") };
  /**
   * Codes are not of fixed length: this array mixes three-digit codes with the four-digit "7312"
   * and "7315", so code length cannot be used to tell entries or levels apart.
   */
  public static CodeName[] hunanCities = { new CodeName("731", "\u9577\u6c99"), new CodeName("730", "\u5cb3\u967d"), new CodeName("734", "\u8861\u967d"), new CodeName("735", "\u90f4\u5dde"), new CodeName("736", "\u5e38\u5fb7"), new CodeName("737", "\u76ca\u967d"), new CodeName("738", "\u5a41\u5e95"), new CodeName("739", "\u90b5\u967d"), new CodeName("743", "\u6e58\u897f\u5dde"), new CodeName("744", "\u5f35\u5bb6\u754c"), new CodeName("745", "\u61f7\u5316"), new CodeName("746", "\u6c38\u5dde"), new CodeName("7312", "\u682a\u6d32"), new CodeName("7315", "\u6e58\u6f6d") };
  public static CodeName[] guangxiCities = { new CodeName("771", "\u5357\u5be7\u3001\u5d07\u5de6"), new CodeName("770", "\u9632\u57ce\u6e2f"), new CodeName("772", "\u67f3\u5dde\u3001\u4f86\u8cd3"), new CodeName("773", "\u6842\u6797"), new CodeName("774", "\u68a7\u5dde\u3001\u8cc0\u5dde"), new CodeName("775", "\u7389\u6797\u3001\u8cb4\u6e2f"), new CodeName("776", "\u767e\u8272"), new CodeName("777", "\u6b3d\u5dde"), new CodeName("778", "\u6cb3\u6c60"), new CodeName("779", "\u5317\u6d77") };
  public static CodeName[] jiangxiCities = { new CodeName("791", "\u5357\u660c"), new CodeName("701", "\u9df9\u6f6d"), new CodeName("790", "\u65b0\u4f59"), new CodeName("792", "\u4e5d\u6c5f"), new CodeName("793", "\u4e0a\u9952"), new CodeName("794", "\u64ab\u5dde"), new CodeName("795", "\u5b9c\u6625"), new CodeName("796", "\u5409\u5b89"), new CodeName("797", "\u8d1b\u5dde"), new CodeName("798", "\u666f\u5fb7\u93ae"), new CodeName("799", "\u840d\u9109") };
  public static CodeName[] guizhouCities = { new CodeName("851", "\u8cb4\u967d"), new CodeName("852", "\u9075\u7fa9"), new CodeName("853", "\u5b89\u9806"), new CodeName("854", "\u90fd\u52fb"), new CodeName("855", "\u51f1\u91cc"), new CodeName("856", "\u9285\u4ec1"), new CodeName("857", "\u7562\u7bc0"), new CodeName("858", "\u516d\u76e4\u6c34"), new CodeName("859", "\u8208\u7fa9") };
  public static CodeName[] yunnanCities = { new CodeName("871", "\u6606\u660e"), new CodeName("691", "\u897f\u96d9\u7248\u7d0d"), new CodeName("692", "\u5fb7\u5b8f"), new CodeName("870", "\u662d\u901a"), new CodeName("872", "\u5927\u7406"), new CodeName("873", "\u7d05\u6cb3\u54c8\u5c3c\u65cf\u5f5d\u65cf\u81ea\u6cbb\u5dde"), new CodeName("874", "\u66f2\u9756"), new CodeName("875", "\u4fdd\u5c71"), new CodeName("876", "\u6587\u5c71"), new CodeName("877", "\u7389\u6eaa"), new CodeName("878", "\u695a\u96c4"), new CodeName("879", "\u666e\u6d31"), new CodeName("883", "\u81e8\u6ec4"), new CodeName("886", "\u6012\u6c5f"), new CodeName("887", "\u8fea\u6176"), new CodeName("888", "\u9e97\u6c5f") };
  public static CodeName[] tibetCities = { new CodeName("891", "\u62c9\u85a9"), new CodeName("892", "\u65e5\u5580\u5247"), new CodeName("893", "\u5c71\u5357"), new CodeName("894", "\u6797\u829d"), new CodeName("895", "\u660c\u90fd"), new CodeName("896", "\u90a3\u66f2"), new CodeName("897", "\u963f\u91cc") };
  public static CodeName[] hainanCities = { new CodeName("898", "\u6d77\u5357") };
  public static CodeName[] gansuCities = { new CodeName("931", "\u862d\u5dde"), new CodeName("930", "\u81e8\u590f"), new CodeName("932", "\u5b9a\u897f"), new CodeName("933", "\u5e73\u6dbc"), new CodeName("934", "\u6176\u967d"), new CodeName("935", "\u91d1\u660c\u3001\u6b66\u5a01"), new CodeName("936", "\u5f35\u6396"), new CodeName("937", "\u9152\u6cc9\u3001\u5609\u5cea\u95dc"), new CodeName("938", "\u5929\u6c34"), new CodeName("939", "\u96b4\u5357"), new CodeName("941", "\u7518\u5357"), new CodeName("943", "\u767d\u9280") };
  public static CodeName[] ningxiaCities = { new CodeName("951", "\u9280\u5ddd"), new CodeName("952", "\u77f3\u5634\u5c71"), new CodeName("953", "\u5433\u5fe0"), new CodeName("954", "\u56fa\u539f"), new CodeName("955", "\u4e2d\u885b") };
  public static CodeName[] qinghaiCities = { new CodeName("971", "\u897f\u5be7"), new CodeName("970", "\u6d77\u5317\u5dde"), new CodeName("972", "\u6d77\u6771"), new CodeName("973", "\u9ec3\u5357"), new CodeName("974", "\u6d77\u5357\u5dde"), new CodeName("975", "\u679c\u6d1b"), new CodeName("976", "\u7389\u6a39"), new CodeName("977", "\u6d77\u897f\u5dde"), new CodeName("979", "\u683c\u723e\u6728") };
  public static CodeName[] xinjiangCities = { new CodeName("991", "\u70cf\u9b6f\u6728\u9f4a"), new CodeName("901", "\u5854\u57ce"), new CodeName("902", "\u54c8\u5bc6"), new CodeName("903", "\u548c\u7530"), new CodeName("906", "\u963f\u52d2\u6cf0"), new CodeName("908", "\u514b\u5dde"), new CodeName("909", "\u535a\u6a02"), new CodeName("990", "\u514b\u62c9\u746a\u4f9d"), new CodeName("992", "\u594e\u5c6f"), new CodeName("993", "\u77f3\u6cb3\u5b50"), new CodeName("994", "\u660c\u5409"), new CodeName("995", "\u5410\u9b6f\u756a"), new CodeName("996", "\u5eab\u723e\u52d2\u3001\u5df4\u5dde"), new CodeName("997", "\u963f\u514b\u8607"), new CodeName("998", "\u5580\u4ec0"), new CodeName("999", "\u4f0a\u7281") };
  /**
   * The carrier codes here are the exact, case-sensitive strings that getBrands compares against,
   * and getCarries returns them in this order.
   */
  public static CodeName[] carriers = { new CodeName("CMCC", "\u4e2d\u570b\u79fb\u52d5"), new CodeName("UNICOM", "\u4e2d\u570b\u806f\u901a"), new CodeName("TELECOM", "\u4e2d\u570b\u96fb\u4fe1") };
  /**
   * One brand table per carrier: getBrands returns one of these by carrier code, and getAllBrands
   * concatenates all three. Brand codes are five-digit strings, and no code appears under two
   * carriers; for example, 30001 occurs only in cmccBrands.
   */
  public static CodeName[] cmccBrands = { new CodeName("30001", "\u79fb\u52d54G"), new CodeName("20000", "\u52d5\u611f\u5730\u5e36"), new CodeName("30000", "\u795e\u5dde\u884c"), new CodeName("10000", "\u5168\u7403\u901a") };
  public static CodeName[] unicomBrands = { new CodeName("70001", "\u806f\u901a4G"), new CodeName("70000", "\u806f\u901a3G"), new CodeName("50000", "\u806f\u901a2G") };
  public static CodeName[] telecomBrands = { new CodeName("60001", "\u96fb\u4fe14G"), new CodeName("60000", "\u96fb\u4fe13G\u548c2G") };

  // Returns a list of copies of the given entries, or null for a null array.
  private static ArrayList<CodeName> copyList(CodeName[] names)
  {
    ArrayList<CodeName> list;
    // getBrands and getCities pass null here when their key matched no branch, and the null is
    // handed straight back to their callers. Every stored array has at least one entry, so a
    // non-null input never yields an empty list.
    if (names == null)
    {
      list = null;
    }
    else
    {
      list = new ArrayList<>();
      // Entries are copied in array order, so list index i matches array index i. Each add builds
      // a new CodeName from the stored one, so adding, removing or reordering list elements leaves
      // the static array unchanged.
      for (CodeName name : names)
        list.add(new CodeName(name));
    }
    return list;
  }

  /**
   * Concatenates the three brand tables in the order CMCC, UNICOM, TELECOM, giving 4 + 3 + 2 = 9
   * entries: cmccBrands at indexes 0-3, unicomBrands at 4-6 and telecomBrands at 7-8. It builds
   * its list directly rather than through copyList, so it never returns null.
   */
  public static ArrayList<CodeName> getAllBrands()
  {
    ArrayList<CodeName> list = new ArrayList<>();
    for (CodeName name : cmccBrands)
      list.add(new CodeName(name));
    for (CodeName name : unicomBrands)
      list.add(new CodeName(name));
    for (CodeName name : telecomBrands)
      list.add(new CodeName(name));
    return list;
  }

  /**
   * Returns the 31 top-level entries in table order; each entry's code is a valid argument for
   * getCities and selects a non-empty list.
   */
  public static ArrayList<CodeName> getAllProvinces()
  {
    return copyList(provinces);
  }

  /**
   * Maps a carrier code to its brand table by exact, case-sensitive comparison. The literal is on
   * the left, so a null carrier matches nothing instead of throwing. For example, "UNICOM" yields
   * a 3-entry list starting with code 70001, while "unicom" or any unknown string leaves names
   * null.
   */
  public static ArrayList<CodeName> getBrands(String carrier)
  {
    CodeName[] names = null;
    if ("CMCC".equals(carrier))
      names = cmccBrands;
    else if ("UNICOM".equals(carrier))
      names = unicomBrands;
    else if ("TELECOM".equals(carrier))
      names = telecomBrands;
    // When carrier matched none of the three codes, names is still null at this point and the
    // caller receives null, not an empty list, so the result must be checked before iterating.
    return copyList(names);
  }

  /**
   * Returns the three carrier entries in table order; their codes are exactly the keys that
   * getBrands recognises.
   */
  public static ArrayList<CodeName> getCarries()
  {
    return copyList(carriers);
  }

  /**
   * Selects a second-level table by province code, testing the 31 codes in the same order as the
   * provinces table. Matching is exact string equality, so "010" or " 10" do not match "10". A
   * null code matches nothing because equals is always called on the literal. For example, "731"
   * picks hunanCities and returns its 14 entries, the first with code "731".
   */
  public static ArrayList<CodeName> getCities(String provinceCode)
  {
    // Starting from null makes falling through every branch the unknown-code case, with no
    // separate default branch needed.
    CodeName[] names = null;
    if ("10".equals(provinceCode))
      names = beijingCities;
    else if ("20".equals(provinceCode))
      names = guangdongCities;
    else if ("21".equals(provinceCode))
      names = shanghaiCities;
    else if ("22".equals(provinceCode))
      names = tianjinCities;
    else if ("23".equals(provinceCode))
      names = chongqingCities;
    else if ("24".equals(provinceCode))
      names = liaoningCities;
    else if ("25".equals(provinceCode))
      names = jiangsuCities;
    else if ("27".equals(provinceCode))
      names = hubeiCities;
    else if ("28".equals(provinceCode))
      names = sichuanCities;
    else if ("29".equals(provinceCode))
      names = shaanxiCities;
    else if ("311".equals(provinceCode))
      names = hebeiCities;
    else if ("351".equals(provinceCode))
      names = shanxiCities;
    else if ("371".equals(provinceCode))
      names = henanCities;
    else if ("431".equals(provinceCode))
      names = jilinCities;
    else if ("451".equals(provinceCode))
      names = heilongjiangCities;
    else if ("471".equals(provinceCode))
      names = innerMongoliaCities;
    else if ("531".equals(provinceCode))
      names = shandongCities;
    else if ("551".equals(provinceCode))
      names = anhuiCities;
    else if ("571".equals(provinceCode))
      names = zhejiangCities;
    else if ("591".equals(provinceCode))
      names = fujianCities;
    else if ("731".equals(provinceCode))
      names = hunanCities;
    else if ("771".equals(provinceCode))
      names = guangxiCities;
    else if ("791".equals(provinceCode))
      names = jiangxiCities;
    else if ("851".equals(provinceCode))
      names = guizhouCities;
    else if ("871".equals(provinceCode))
      names = yunnanCities;
    else if ("891".equals(provinceCode))
      names = tibetCities;
    else if ("898".equals(provinceCode))
      names = hainanCities;
    else if ("931".equals(provinceCode))
      names = gansuCities;
    else if ("951".equals(provinceCode))
      names = ningxiaCities;
    else if ("971".equals(provinceCode))
      names = qinghaiCities;
    else if ("991".equals(provinceCode))
      names = xinjiangCities;
    // names stays null when none of the 31 branches matched, and copyList turns that into a null
    // return. Callers passing codes from outside the provinces table must handle null.
    return copyList(names);
  }
}
