/*
 * Translates message keys through one shared ResourceBundle named "Lib", which is loaded for the
 * US locale when the class is first used. setLocale replaces that shared bundle, so every later t
 * and f call in the program uses the new language. t returns the key itself when there is no entry
 * for it, while f fills a MessageFormat pattern with the given arguments.
 */
package com.velvera.ipmi.lang;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/*****************************************************************************************
 *
 * PUBLIC CLASSES AND FUNCTIONS:
 *
 *  设定文字的语系
 *  static void setLocale(Locale locale);
 *  翻译文字
 *  static String t(String key);
 *  翻译文字及参数
 *  static String f(String key, Object[] args);
 */
public class L {

  static Locale locale = Locale.US;
  static String propertyStr = "Lib";
  static ResourceBundle resources = PropertyResourceBundle.getBundle(propertyStr,
      locale);

  public static void setLocale(Locale aLocale) {
    locale = aLocale;
    try {
      // If the bundle for this locale cannot be loaded, the US bundle is used instead, although
      // locale still holds the requested value.
      resources = PropertyResourceBundle.getBundle(propertyStr, locale);
    } catch (Exception ex) {
      resources = PropertyResourceBundle.getBundle(propertyStr, Locale.US);
    }
  }

  public static String t(String key) {
    String retStr = "";
    // 讯息进行比对与翻译
    try {
      retStr = resources.getString(key);
    } catch (Exception ex) {
      return key;
    }
    return retStr;
  }

  public static String f(String key, Object[] args) {
    String retStr = "";
    // 讯息进行比对与翻译
    try {
      retStr = resources.getString(key);
    } catch (Exception ex) {
      return retStr;
    }
    // For example, a pattern "{0} timed out" with args {"host"} formats to "host timed out".
    MessageFormat mf = new MessageFormat(retStr);
    retStr = mf.format(args);
    return retStr;
  }

  public static void main(String[] args) {
    setLocale(Locale.TRADITIONAL_CHINESE);
    System.out.println(t("OK"));
    Object[] objs = {"192.168.1.115"};
    System.out.println(f("temp", objs));
    System.out.println(f("main.No_Response", objs));
  }
}
