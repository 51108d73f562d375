package com.velvera.ipmi;

/**
 * Raw fields of a FRU image as FRUInfo reads them: common header, board area and product area.
 * The byte arrays hold the field bytes without their type/length byte.
 */
public class FRU {

	public Common common = new Common();
	public Board board = new Board();
	public Product product = new Product();

	public static class Common {
		public byte formatVersion, internalUserArea, chassisInfoArea, boardInfoArea, productInfoArea, multiRecordArea;
	}

	public static class Board {
		public byte formatVesion, length, languageCode;
		public byte[] mfgDateTime = new byte[3];
		public byte[] boardManufacturer, boardProductName, boardSerialNumber, boardPartNumber;
	}

	public static class Product {
		public byte formatVesion, length, languageCode;
		public byte[] productManufacturerName, productName, productPartModelNumber, productVersion, productSerialNumber;
	}
}
