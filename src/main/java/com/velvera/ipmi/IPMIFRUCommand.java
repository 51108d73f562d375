package com.velvera.ipmi;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * FRU inventory commands (Storage NetFn 0Ah) on FRU device 0: area size, reading the area into a
 * FRUInfo, and writing a FRU back as common header, board area and product area (IPMI Platform
 * Management FRU Information Storage Definition).
 */
public class IPMIFRUCommand extends IPMICommand {

    /** Bytes per Read/Write FRU Data request. */
    static final int PIECE = 16;

    public IPMIFRUCommand(IPMIInterface ipmiInterface)
    {
        super(ipmiInterface);
    }

    public IPMIMessage getFRUInventoryAreaInfoCommand()
    {
        IPMIMessage ipmiMessage = new IPMIMessage();
        ipmiMessage.setCommandAndData((byte) 0x28, (byte) 0x10, new byte[1]);
        return this.ipmiInterface.send(ipmiMessage);
    }

    public IPMIMessage readFRUDataCommand(int offset, int count)
    {
        IPMIMessage ipmiMessage = new IPMIMessage();
        byte[] data = {0, (byte) offset, (byte) (offset >> 8), (byte) count};
        ipmiMessage.setCommandAndData((byte) 0x28, (byte) 0x11, data);
        return this.ipmiInterface.send(ipmiMessage);
    }

    public IPMIMessage writeFRUDataCommand(int offset, byte[] pData)
    {
        IPMIMessage ipmiMessage = new IPMIMessage();
        byte[] data = new byte[3 + pData.length];
        data[1] = (byte) offset;
        data[2] = (byte) (offset >> 8);
        System.arraycopy(pData, 0, data, 3, pData.length);
        ipmiMessage.setCommandAndData((byte) 0x28, (byte) 0x12, data);
        return this.ipmiInterface.send(ipmiMessage);
    }

    /**
     * FRU inventory area size in bytes, 0 on error.
     */
    public int getFRUSize()
    {
        IPMIMessage resMessage = this.getFRUInventoryAreaInfoCommand();
        return succeeded(resMessage, "get FRU inventory area info") ? ByteUtility.twoBytesToIntLSB(resMessage.data) : 0;
    }

    /**
     * Reads the whole area; null on error.
     */
    public FRUInfo getFRUData()
    {
        int size = this.getFRUSize();
        byte[] raw = new byte[size];
        for (int offset = 0; offset < size;)
        {
            IPMIMessage resMessage = this.readFRUDataCommand(offset, Math.min(PIECE, size - offset));
            if (!succeeded(resMessage, "read FRU data") || resMessage.data[0] == 0)
                return null;
            System.arraycopy(resMessage.data, 1, raw, offset, resMessage.data[0] & 0xff);
            offset += resMessage.data[0] & 0xff;
        }
        return FRUInfo.fromRaw(raw);
    }

    /**
     * Writes a new image: header, board area at offset 8, product area after it. Fields are
     * 8-bit ASCII (type C0h), at most 63 bytes; a null field is written empty.
     */
    public boolean writeFRU(FRU fru)
    {
        byte[] board = area(new byte[] {1, 0, fru.board.languageCode, fru.board.mfgDateTime[0],
            fru.board.mfgDateTime[1], fru.board.mfgDateTime[2]}, new byte[][] {fru.board.boardManufacturer,
            fru.board.boardProductName, fru.board.boardSerialNumber, fru.board.boardPartNumber, null});
        byte[] product = area(new byte[] {1, 0, fru.product.languageCode}, new byte[][] {
            fru.product.productManufacturerName, fru.product.productName, fru.product.productPartModelNumber,
            fru.product.productVersion, fru.product.productSerialNumber, null, null});
        byte[] image = new byte[8 + board.length + product.length];
        image[0] = 1;
        image[3] = 1;
        image[4] = (byte) (1 + board.length / 8);
        image[7] = checksum(image, 7);
        System.arraycopy(board, 0, image, 8, board.length);
        System.arraycopy(product, 0, image, 8 + board.length, product.length);
        for (int offset = 0; offset < image.length; offset += PIECE)
        {
            byte[] piece = Arrays.copyOfRange(image, offset, Math.min(offset + PIECE, image.length));
            if (!succeeded(this.writeFRUDataCommand(offset, piece), "write FRU data"))
                return false;
        }
        return true;
    }

    /**
     * head (format version, length placeholder, ...), type/length fields (the last ones are the
     * empty asset tag / FRU file ID), end mark C1h, padding to 8 bytes, checksum.
     */
    static byte[] area(byte[] head, byte[][] fields)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(head, 0, head.length);
        for (byte[] field : fields)
        {
            int length = field == null ? 0 : Math.min(field.length, 0x3f);
            out.write(0xC0 | length);
            if (length > 0)
                out.write(field, 0, length);
        }
        out.write(0xC1);
        while (out.size() % 8 != 7)
            out.write(0);
        out.write(0);
        byte[] area = out.toByteArray();
        area[1] = (byte) (area.length / 8);
        area[area.length - 1] = checksum(area, area.length - 1);
        return area;
    }

    /** Zero checksum of the first length bytes. */
    static byte checksum(byte[] bytes, int length)
    {
        byte sum = 0;
        for (int i = 0; i < length; i++)
            sum += bytes[i];
        return (byte) -sum;
    }
}
