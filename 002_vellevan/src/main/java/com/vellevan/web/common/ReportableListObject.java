/*
 * Holds one report row as an array of strings addressed by zero-based column index. Values are
 * written only through setValue or the array constructor, and are read by index or through the
 * getFieldsN getters, which expose columns 0 to 199 as JavaBean properties fields0 to fields199.
 * Every access goes straight to the array, so an index at or past its length throws
 * ArrayIndexOutOfBoundsException.
 */
package com.vellevan.web.common;

import java.io.Serializable;

/**
 * Serializable, so the whole fields array is written with the object.
 */
public class ReportableListObject implements Serializable {

  /**
   * Set once by a constructor and never replaced; its length is fixed and is what getSize reports.
   */
  private String[] fields = null;

  /**
   * Starts with size null entries, so size 3 gives {null, null, null}; a negative size throws
   * NegativeArraySizeException.
   */
  public ReportableListObject (int size) {
    fields = new String[size];
  }
  
  /**
   * Keeps the caller's array itself, not a copy, so later changes on either side are shared; a
   * null array makes every later access throw NullPointerException.
   */
  public ReportableListObject (String[] fields) {
    this.fields = fields;
  }
  
  /**
   * The index must be from 0 to getSize() - 1; with size 3, setValue(3, x) throws instead of
   * growing the row.
   */
  public void setValue(int index, String value) {
    fields[index] = value;
  }
  
  /**
   * Returns null for a column that was never set when the row came from the int constructor.
   */
  public String getValue(int index) {
    return fields[index];
  }
  
  /**
   * Returns the internal array, so writes to the result change this row.
   */
  public String[] getValues() {
    return fields;
  }
  
  public int getSize() {
  	return fields.length;
  }
  
  
  
  /**
   * Each getFieldsN returns fields[N] and, like getValue, needs N below getSize(); a row of size 5
   * serves getFields0 to getFields4 only.
   */
  public String getFields0() {
    return fields[0];
  }
  public String getFields1() {
    return fields[1];
  }
  public String getFields2() {
    return fields[2];
  }
  public String getFields3() {
    return fields[3];
  }
  public String getFields4() {
    return fields[4];
  }
  public String getFields5() {
    return fields[5];
  }
  public String getFields6() {
    return fields[6];
  }
  public String getFields7() {
    return fields[7];
  }
  public String getFields8() {
    return fields[8];
  }
  public String getFields9() {
    return fields[9];
  }
  /**
   * With new ReportableListObject(12), getFields10 and getFields11 answer, and getFields12 onward
   * throw.
   */
  public String getFields10() {
    return fields[10];
  }
  public String getFields11() {
    return fields[11];
  }
  public String getFields12() {
    return fields[12];
  }
  public String getFields13() {
    return fields[13];
  }
  public String getFields14() {
    return fields[14];
  }
  public String getFields15() {
    return fields[15];
  }
  public String getFields16() {
    return fields[16];
  }
  public String getFields17() {
    return fields[17];
  }
  public String getFields18() {
    return fields[18];
  }
  public String getFields19() {
    return fields[19];
  }
  /**
   * getFields20 needs at least 21 columns, one more than its index, because the array is
   * zero-based.
   */
  public String getFields20() {
    return fields[20];
  }
  public String getFields21() {
    return fields[21];
  }
  public String getFields22() {
    return fields[22];
  }
  public String getFields23() {
    return fields[23];
  }
  public String getFields24() {
    return fields[24];
  }
  public String getFields25() {
    return fields[25];
  }
  public String getFields26() {
    return fields[26];
  }
  public String getFields27() {
    return fields[27];
  }
  public String getFields28() {
    return fields[28];
  }
  public String getFields29() {
    return fields[29];
  }
  /**
   * A row built from a 30-element array stops at getFields29; getFields30 here is the first getter
   * to throw.
   */
  public String getFields30() {
    return fields[30];
  }
  public String getFields31() {
    return fields[31];
  }
  public String getFields32() {
    return fields[32];
  }
  public String getFields33() {
    return fields[33];
  }
  public String getFields34() {
    return fields[34];
  }
  public String getFields35() {
    return fields[35];
  }
  public String getFields36() {
    return fields[36];
  }
  public String getFields37() {
    return fields[37];
  }
  public String getFields38() {
    return fields[38];
  }
  public String getFields39() {
    return fields[39];
  }
  /**
   * Columns 40 to 49 that were never set after new ReportableListObject(n) come back as null.
   */
  public String getFields40() {
    return fields[40];
  }
  public String getFields41() {
    return fields[41];
  }
  public String getFields42() {
    return fields[42];
  }
  public String getFields43() {
    return fields[43];
  }
  public String getFields44() {
    return fields[44];
  }
  public String getFields45() {
    return fields[45];
  }
  public String getFields46() {
    return fields[46];
  }
  public String getFields47() {
    return fields[47];
  }
  public String getFields48() {
    return fields[48];
  }
  public String getFields49() {
    return fields[49];
  }
  /**
   * getFields50 reads the fifty-first column, so the row needs a getSize() of at least 51.
   */
  public String getFields50() {
    return fields[50];
  }
  public String getFields51() {
    return fields[51];
  }
  public String getFields52() {
    return fields[52];
  }
  public String getFields53() {
    return fields[53];
  }
  public String getFields54() {
    return fields[54];
  }
  public String getFields55() {
    return fields[55];
  }
  public String getFields56() {
    return fields[56];
  }
  public String getFields57() {
    return fields[57];
  }
  public String getFields58() {
    return fields[58];
  }
  public String getFields59() {
    return fields[59];
  }
  /**
   * For a row of size 65, getFields60 through getFields64 succeed and getFields65 to getFields69
   * throw.
   */
  public String getFields60() {
    return fields[60];
  }
  public String getFields61() {
    return fields[61];
  }
  public String getFields62() {
    return fields[62];
  }
  public String getFields63() {
    return fields[63];
  }
  public String getFields64() {
    return fields[64];
  }
  public String getFields65() {
    return fields[65];
  }
  public String getFields66() {
    return fields[66];
  }
  public String getFields67() {
    return fields[67];
  }
  public String getFields68() {
    return fields[68];
  }
  public String getFields69() {
    return fields[69];
  }
  /**
   * Index 70 is the seventy-first entry; a row of size 70 has its last column at getFields69.
   */
  public String getFields70() {
    return fields[70];
  }
  public String getFields71() {
    return fields[71];
  }
  public String getFields72() {
    return fields[72];
  }
  public String getFields73() {
    return fields[73];
  }
  public String getFields74() {
    return fields[74];
  }
  public String getFields75() {
    return fields[75];
  }
  public String getFields76() {
    return fields[76];
  }
  public String getFields77() {
    return fields[77];
  }
  public String getFields78() {
    return fields[78];
  }
  public String getFields79() {
    return fields[79];
  }
  /**
   * On a row of size 80, every getter from getFields80 to getFields89 throws.
   */
  public String getFields80() {
    return fields[80];
  }
  public String getFields81() {
    return fields[81];
  }
  public String getFields82() {
    return fields[82];
  }
  public String getFields83() {
    return fields[83];
  }
  public String getFields84() {
    return fields[84];
  }
  public String getFields85() {
    return fields[85];
  }
  public String getFields86() {
    return fields[86];
  }
  public String getFields87() {
    return fields[87];
  }
  public String getFields88() {
    return fields[88];
  }
  public String getFields89() {
    return fields[89];
  }
  /**
   * getFields99 below is the last getter with a two-digit index and needs a getSize() of at least
   * 100.
   */
  public String getFields90() {
    return fields[90];
  }
  public String getFields91() {
    return fields[91];
  }
  public String getFields92() {
    return fields[92];
  }
  public String getFields93() {
    return fields[93];
  }
  public String getFields94() {
    return fields[94];
  }
  public String getFields95() {
    return fields[95];
  }
  public String getFields96() {
    return fields[96];
  }
  public String getFields97() {
    return fields[97];
  }
  public String getFields98() {
    return fields[98];
  }
  public String getFields99() {
    return fields[99];
  }
  /**
   * From here the getters cover three-digit indexes; getFields100 needs a row of at least 101
   * columns.
   */
  public String getFields100() {
    return fields[100];
  }
  public String getFields101() {
    return fields[101];
  }
  public String getFields102() {
    return fields[102];
  }
  public String getFields103() {
    return fields[103];
  }
  public String getFields104() {
    return fields[104];
  }
  public String getFields105() {
    return fields[105];
  }
  public String getFields106() {
    return fields[106];
  }
  public String getFields107() {
    return fields[107];
  }
  public String getFields108() {
    return fields[108];
  }
  public String getFields109() {
    return fields[109];
  }
  /**
   * A row of size 115 returns values for getFields110 to getFields114 and throws from
   * getFields115.
   */
  public String getFields110() {
    return fields[110];
  }
  public String getFields111() {
    return fields[111];
  }
  public String getFields112() {
    return fields[112];
  }
  public String getFields113() {
    return fields[113];
  }
  public String getFields114() {
    return fields[114];
  }
  public String getFields115() {
    return fields[115];
  }
  public String getFields116() {
    return fields[116];
  }
  public String getFields117() {
    return fields[117];
  }
  public String getFields118() {
    return fields[118];
  }
  public String getFields119() {
    return fields[119];
  }
  /**
   * getFields120 to getFields129 return fields[120] to fields[129] without bounds checks of their
   * own.
   */
  public String getFields120() {
    return fields[120];
  }
  public String getFields121() {
    return fields[121];
  }
  public String getFields122() {
    return fields[122];
  }
  public String getFields123() {
    return fields[123];
  }
  public String getFields124() {
    return fields[124];
  }
  public String getFields125() {
    return fields[125];
  }
  public String getFields126() {
    return fields[126];
  }
  public String getFields127() {
    return fields[127];
  }
  public String getFields128() {
    return fields[128];
  }
  public String getFields129() {
    return fields[129];
  }
  /**
   * A row of 131 columns ends at getFields130, and the next getter already falls outside it.
   */
  public String getFields130() {
    return fields[130];
  }
  public String getFields131() {
    return fields[131];
  }
  public String getFields132() {
    return fields[132];
  }
  public String getFields133() {
    return fields[133];
  }
  public String getFields134() {
    return fields[134];
  }
  public String getFields135() {
    return fields[135];
  }
  public String getFields136() {
    return fields[136];
  }
  public String getFields137() {
    return fields[137];
  }
  public String getFields138() {
    return fields[138];
  }
  public String getFields139() {
    return fields[139];
  }
  /**
   * For size 141, getFields140 is the last valid getter and getFields141 throws.
   */
  public String getFields140() {
    return fields[140];
  }
  public String getFields141() {
    return fields[141];
  }

  public String getFields142() {
    return fields[142];
  }
  public String getFields143() {
    return fields[143];
  }
  public String getFields144() {
    return fields[144];
  }
  public String getFields145() {
    return fields[145];
  }
  public String getFields146() {
    return fields[146];
  }
  public String getFields147() {
    return fields[147];
  }
  public String getFields148() {
    return fields[148];
  }
  public String getFields149() {
    return fields[149];
  }
  /**
   * Columns 150 to 159 need a getSize() of at least 151 to 160 respectively.
   */
  public String getFields150() {
    return fields[150];
  }
  public String getFields151() {
    return fields[151];
  }
  public String getFields152() {
    return fields[152];
  }
  public String getFields153() {
    return fields[153];
  }
  public String getFields154() {
    return fields[154];
  }
  public String getFields155() {
    return fields[155];
  }
  public String getFields156() {
    return fields[156];
  }
  public String getFields157() {
    return fields[157];
  }
  public String getFields158() {
    return fields[158];
  }
  public String getFields159() {
    return fields[159];
  }
  /**
   * With a row of size 200, this getter and every one below succeed, getFields199 included.
   */
  public String getFields160() {
    return fields[160];
  }
  public String getFields161() {
    return fields[161];
  }
  public String getFields162() {
    return fields[162];
  }
  public String getFields163() {
    return fields[163];
  }
  public String getFields164() {
    return fields[164];
  }
  public String getFields165() {
    return fields[165];
  }
  public String getFields166() {
    return fields[166];
  }
  public String getFields167() {
    return fields[167];
  }
  public String getFields168() {
    return fields[168];
  }
  public String getFields169() {
    return fields[169];
  }
  /**
   * getFields170 reads the 171st column; a null stored there comes back as null.
   */
  public String getFields170() {
    return fields[170];
  }
  public String getFields171() {
    return fields[171];
  }
  public String getFields172() {
    return fields[172];
  }
  public String getFields173() {
    return fields[173];
  }
  public String getFields174() {
    return fields[174];
  }
  public String getFields175() {
    return fields[175];
  }
  public String getFields176() {
    return fields[176];
  }
  public String getFields177() {
    return fields[177];
  }
  public String getFields178() {
    return fields[178];
  }
  public String getFields179() {
    return fields[179];
  }
  /**
   * For size 183, getFields180 to getFields182 work and getFields183 onward throw.
   */
  public String getFields180() {
    return fields[180];
  }
  public String getFields181() {
    return fields[181];
  }
  public String getFields182() {
    return fields[182];
  }
  public String getFields183() {
    return fields[183];
  }
  public String getFields184() {
    return fields[184];
  }
  public String getFields185() {
    return fields[185];
  }
  public String getFields186() {
    return fields[186];
  }
  public String getFields187() {
    return fields[187];
  }
  public String getFields188() {
    return fields[188];
  }
  public String getFields189() {
    return fields[189];
  }
  /**
   * A row of size 195 serves getFields190 to getFields194 and throws from getFields195.
   */
  public String getFields190() {
    return fields[190];
  }
  public String getFields191() {
    return fields[191];
  }
  public String getFields192() {
    return fields[192];
  }
  public String getFields193() {
    return fields[193];
  }
  public String getFields194() {
    return fields[194];
  }
  public String getFields195() {
    return fields[195];
  }
  public String getFields196() {
    return fields[196];
  }
  public String getFields197() {
    return fields[197];
  }
  public String getFields198() {
    return fields[198];
  }
  /**
   * This is the last index getter; columns from 200 on can be read only through getValue or
   * getValues.
   */
  public String getFields199() {
    return fields[199];
  }
}
