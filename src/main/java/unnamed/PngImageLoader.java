package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * 自定义 PNG 图像加载器，将图像和调色板文件合并为标准 PNG 再解码。
 * 用于加载游戏中的自定义图像格式（.p 调色板 + .i 索引数据）。
 */
public final class PngImageLoader {
    /** PNG 文件签名字节。 */
    private static byte[] pngSignature = new byte[]{-119, 80, 78, 71,
            13, 10, 26, 10};
    /** IHDR 块长度 + 块类型标识。 */
    private static byte[] ihdrType = new byte[]{0, 0, 0,
            13, 73, 72, 68, 82};
    /** 图像宽度（4 字节大端序）。 */
    private byte[] width;
    /** 图像高度（4 字节大端序）。 */
    private byte[] height;
    /** 位深度（每通道位数）。 */
    private byte bitDepth;
    /** 颜色类型，-1 表示无调色板（使用原始图像）。 */
    private int colorType;
    /** 调色板中的颜色数量。 */
    private int colorCount;
    /** 颜色类型（3=索引色）+ 压缩、过滤、隔行方式字节。 */
    private static byte[] pixelFormat = new byte[]{3, 0, 0, 0};
    /** IHDR 块的 CRC 校验值。 */
    private int ihdrCrc;
    /** PLTE 调色板块的数据长度。 */
    private int paletteLength;
    /** PLTE 块类型标识。 */
    private byte[] plteType = new byte[]{80, 76, 84, 69};
    /** 调色板颜色数据（RGB 三元组）。 */
    private byte[] paletteData;
    /** PLTE 块的 CRC 校验值。 */
    private int plteCrc;
    /** 是否包含透明通道。 */
    private boolean hasTrns;
    /** 透明通道块数据。 */
    private byte[] trnsChunk = new byte[]{0, 0, 0,
            1, 116, 82, 78, 83, 0,
            64, -26, -40, 102};
    /** IDAT 块的数据长度。 */
    private int dataLength;
    /** IDAT 块类型标识。 */
    private byte[] idatType = new byte[]{73, 68, 65, 84};
    /** 图像像素数据。 */
    private byte[] imageData;
    /** IDAT 块的 CRC 校验值。 */
    private int idatCrc;
    /** IEND 块（PNG 文件结束标记）。 */
    private static byte[] iendChunk = new byte[]{0, 0, 0, 0,
            73, 69, 78, 68, -82, 66,
            96, -126};

    /**
     * Joins resourceName + ".p" palette and + ".i" index data; returns null on IOException.
     */
    protected static Image loadImage(String resourceName) {
        try {
            return new PngImageLoader().buildImage(
                    new StringBuffer().append(resourceName).append(".p").toString(),
                    new StringBuffer().append(resourceName).append(".i").toString());
        } catch (IOException e) {
            System.out.println(new StringBuffer().append("error loading ")
                    .append(resourceName).toString());
            return null;
        }
    }

    /**
     * colorIndex is not used; this behaves the same as loadImage.
     */
    protected static Image loadIndexedImage(String resourceName, int colorIndex) {
        try {
            return new PngImageLoader().buildImage(
                    new StringBuffer().append(resourceName).append(".p").toString(),
                    new StringBuffer().append(resourceName).append(".i").toString());
        } catch (IOException e) {
            System.out.println(new StringBuffer().append("error loading ")
                    .append(resourceName).toString());
            return null;
        }
    }

    private Image buildImage(String paletteFile, String indexedDataFile) throws IOException {
        // readChunks sets colorType to -1 when the palette file gives no first byte; then the .i
        // file is decoded as an ordinary image.
        this.readChunks(paletteFile, 0, indexedDataFile);
        if (this.colorType == -1) {
            return Image.createImage(indexedDataFile);
        }
        // 用 ByteArrayOutputStream 收集完整的 PNG 文件内容
        // DataOutputStream 提供 writeByte/writeInt 等便捷方法
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        // 以下按 PNG 格式规范写入各个块：签名 + IHDR + PLTE + tRNS(可选) + IDAT + IEND

        // 1. PNG 文件签名
        dataOutputStream.write(pngSignature);
        // 2. IHDR 头块：块类型 + 宽度 + 高度 + 位深度 + 颜色类型(3=索引) + 压缩/过滤/隔行标志
        dataOutputStream.write(ihdrType);
        dataOutputStream.write(this.width);
        dataOutputStream.write(this.height);
        dataOutputStream.writeByte(this.bitDepth);
        dataOutputStream.write(pixelFormat);
        // PNG 规范要求 IHDR 之后附带 4 字节 CRC 校验
        byte[] ihdrCrcInput = new byte[17];
        // Offset 4 skips the length bytes of ihdrType and copies only the type.
        System.arraycopy(ihdrType, 4, ihdrCrcInput, 0, 4);
        System.arraycopy(this.width, 0, ihdrCrcInput, 4, 4);
        System.arraycopy(this.height, 0, ihdrCrcInput, 8, 4);
        ihdrCrcInput[12] = this.bitDepth;
        System.arraycopy(pixelFormat, 0, ihdrCrcInput, 13, 4);
        this.ihdrCrc = Crc32.crc32(ihdrCrcInput, 0, ihdrCrcInput.length);
        dataOutputStream.writeInt(this.ihdrCrc);
        // 3. PLTE 调色板块：块长度 + 块类型("PLTE") + RGB 颜色数据 + CRC
        dataOutputStream.writeInt(this.paletteLength);
        dataOutputStream.write(this.plteType);
        dataOutputStream.write(this.paletteData);
        byte[] plteCrcInput = new byte[this.paletteData.length + 4];
        System.arraycopy(this.plteType, 0, plteCrcInput, 0, 4);
        System.arraycopy(this.paletteData, 0, plteCrcInput, 4, this.paletteData.length);
        this.plteCrc = Crc32.crc32(plteCrcInput, 0, plteCrcInput.length);
        dataOutputStream.writeInt(this.plteCrc);
        // 4. tRNS 透明度块（如果有）
        if (this.hasTrns) {
            // trnsChunk is written verbatim with its own length, type, data and CRC, so it needs
            // no CRC here.
            dataOutputStream.write(this.trnsChunk);
        }
        // 5. IDAT 图像数据块：数据长度 + 块类型("IDAT") + 像素数据 + CRC
        dataOutputStream.writeInt(this.dataLength);
        dataOutputStream.write(this.idatType);
        dataOutputStream.write(this.imageData);
        byte[] idatCrcInput = new byte[this.imageData.length + 4];
        System.arraycopy(this.idatType, 0, idatCrcInput, 0, 4);
        System.arraycopy(this.imageData, 0, idatCrcInput, 4, this.imageData.length);
        this.idatCrc = Crc32.crc32(idatCrcInput, 0, idatCrcInput.length);
        dataOutputStream.writeInt(this.idatCrc);
        // 6. IEND 结束块：固定 12 字节，表示 PNG 文件结束
        dataOutputStream.write(iendChunk);
        dataOutputStream.flush();
        // 将完整的 PNG 文件内容转为 Image 对象
        byte[] pngBytes = byteArrayOutputStream.toByteArray();
        return Image.createImage(pngBytes, 0, pngBytes.length);
    }

    private void readChunks(String paletteFile, int offset, String indexedDataFile) throws IOException {
        // Palette file layout: colour type byte, unsigned colour count, bit depth, then count*3
        // RGB bytes.
        DataInputStream paletteStream = TextRenderer.openResource(paletteFile);

        // 读取颜色类型（1字节）。如果读取失败（异常），colorType 设为 -1 表示无调色板，使用原始图像
        try {
            this.colorType = paletteStream.readByte();
        } catch (Exception e) {
            this.colorType = -1;
            // A missing palette file leaves no stream to close.
            try { paletteStream.close(); } catch (Exception none) { }
            return;
        }

        // 读取颜色数量（1字节，无符号）
        this.colorCount = paletteStream.readUnsignedByte();
        // 读取位深度（1字节）
        this.bitDepth = paletteStream.readByte();
        // 调色板数据长度 = 颜色数 × 3（RGB 各 1 字节）
        this.paletteLength = this.colorCount * 3;
        // 跳过 0 字节
        paletteStream.skip(0);
        // 读取完整的调色板数据（RGB 三元组）
        this.paletteData = new byte[this.paletteLength];
        paletteStream.readFully(this.paletteData);
        paletteStream.close();

        // 打开索引图像数据文件
        DataInputStream imageStream = TextRenderer.openResource(indexedDataFile);
        // 读取图像宽度（4字节大端序）
        this.width = new byte[4];
        // Index file layout: 4-byte width, 4-byte height, a tRNS boolean, then the rest as IDAT
        // data.
        imageStream.readFully(this.width);
        // 读取图像高度（4字节大端序）
        this.height = new byte[4];
        imageStream.readFully(this.height);
        // 读取透明标志（1字节布尔值）
        this.hasTrns = imageStream.readBoolean();
        // 图像像素数据长度
        // The rest is read to the end of the file: available() need not give its whole length.
        ByteArrayOutputStream rest = new ByteArrayOutputStream();
        for (int b = imageStream.read(); b != -1; b = imageStream.read()) rest.write(b);
        this.dataLength = rest.size();
        // 读取全部像素数据
        this.imageData = rest.toByteArray();
        imageStream.close();
    }

}
