/*
 * Turns image resources into sets of drawable frames. A .png is loaded directly. A container
 * starting with the letters J, I, Z is parsed into a palette chunk, a canvas size and per-frame
 * records, and buildImage rebuilds each frame into a complete in-memory indexed PNG for
 * Image.createImage. load is the entry point and keeps a static cache keyed by upper-cased,
 * trimmed name plus param. The constructor sets the static flags and palette buffers that
 * buildImage reads for the stream being parsed, and it clears those buffers when it finishes; draw
 * blits one frame at its stored offset.
 */
package I;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class JamaiImage
{
  final int markerA = 1;
  final int markerB = 2; 

  public int frameCount;
  /**
   * Per-frame top-left position inside the width by height canvas; draw adds it to the requested
   * point, and flipping rewrites it so a mirrored frame lands on the mirrored spot.
   */
  public short[] offsetX;
  public short[] offsetY;
  public Image[] frames;
  /**
   * Per-frame 16-bit value read from each non-empty frame record; it stays 0 for empty frames.
   */
  public short[] frameParam;
  public int width;
  public int height;
  /**
   * The PLTE chunk as copied into each frame's PNG (4-byte length, type, RGB entries, CRC), which
   * is why palette sizes below use data.length - 12.
   */
  private byte[] data;
  private byte[] scaledData;

  /**
   * Parallel cache arrays: entry i pairs a normalized name and a param with the image built for
   * them.
   */
  public static String[] cacheKeys = new String[0];
  public static JamaiImage[] cacheItems = new JamaiImage[0];
  public static int[] cacheIds = new int[0];

  /**
   * Header flags of the file most recently opened, shared by all instances; each constructor
   * overwrites them and buildImage reads them.
   */
  public static boolean flipH = false;
  public static boolean flipV = false;
  public static boolean hasExtra = false;
  public static boolean packed = false;

  /**
   * Alpha given to every palette index except 0 when a frame's tRNS covers the whole palette (bit
   * 0x0020).
   */
  public static int alphaFill = 128;
  /**
   * Palette multiplier where 256 leaves colours unchanged.
   */
  public static int scaleFactor = 64 * 6;
  private static byte[] lengthBuf = new byte[4]; 
  
  /**
   * A hit needs both the same normalized name and the same param. A call with a frame filter skips
   * the lookup but still appends its result, so one key can hold several entries, and lookups
   * return the first.
   */
  public static final JamaiImage load(String name, int param, byte [] palette, byte [] framefilter)
  {
    if (framefilter == null)
    {
      for (int i = 0; i < cacheKeys.length; i ++ )
      {
        if (name.toUpperCase().trim().compareTo(cacheKeys[i]) == 0)
        {
          if (param == cacheIds[i])
          {
            return cacheItems[i];
          }
        }
      }
    }
	
    // Copying into arrays one longer keeps the three arrays index-aligned; every uncached call
    // copies the whole cache.
    String[] tempKeys = new String[cacheKeys.length + 1];
    JamaiImage[] tempItems = new JamaiImage[cacheKeys.length + 1];
    int[] tempIds = new int[cacheKeys.length + 1];
    try
    {
      System.arraycopy(cacheKeys,0,tempKeys,0,cacheKeys.length);
      System.arraycopy(cacheItems,0,tempItems,0,cacheKeys.length);
      System.arraycopy(cacheIds,0,tempIds,0,cacheKeys.length);
    }
    catch (Exception e){System.out.println("Error occured when creating Jamai cache arrays.");} 
    cacheKeys = tempKeys;
    cacheItems = tempItems;
    cacheIds = tempIds;

    cacheKeys[cacheKeys.length - 1] = name.toUpperCase().trim();
    cacheIds[cacheIds.length - 1] = param;
    cacheItems[cacheItems.length - 1] = new JamaiImage(name,param,palette,framefilter);
    return cacheItems[cacheItems.length - 1];
  }

  /**
   * A length of 0 means fill the whole array. Stops when the requested bytes arrive or the stream
   * ends; exceptions are swallowed, so callers get whatever was filled.
   */
  private static void readFully(InputStream stream,byte[] array, int offset, int length)
  {
    try
    {
      if (length == 0) length = array.length;
      while (true)
      {
        int read = stream.read(array,offset,length);
        if ((read == -1) || (read == length)) return;
        offset += read;
        length -= read;                       
      }
    }
    catch (Exception e){}
  }
  
  public JamaiImage(String name, int iparam, byte [] palette, byte [] framefilter)
  {
    InputStream stream = null;
    try
    {
      if (name.endsWith(".png"))
      {
        frameCount = 1;
        offsetX = new short[1];
        offsetX [0] = 0;
        offsetY = new short[1];
        offsetY [0] = 0;
        frames = new Image[1];

        try
        { 
          frames[0] = Image.createImage(name);
          width = frames[0].getWidth();
          height = frames[0].getHeight();
        }
        catch(Exception e)
        {
          System.out.println("Error " + name + " is not a proper PNG.");
        }
        // Nothing else is read for a PNG, so frameParam stays null and scaleFactor is not changed.
        return;
      } 

      // Reduces to 256 - hi, where hi is bits 8 to 15 of iparam: hi 0 gives 256, unchanged
      // colours; hi 128 gives 128, half brightness once the palette is scaled below.
      scaleFactor = 64 * 4 * (256 - ((iparam & 0xFF00) >> 8)) / 256;
      
      boolean paletteInside;
      int read;
      stream = name.getClass().getResourceAsStream(name);
      byte[] readBuffer = new byte[4];
      // Three signature letters followed by one flag byte.
      readFully(stream,readBuffer,0,0);
      if ((readBuffer[0] != 'J') || (readBuffer[1] != 'I') || (readBuffer[2] != 'Z'))
      { 
        System.out.println("Error " + name + " is not a proper image file. (" + iparam + ")");
        System.out.println("Convert images with JIM v0.3 Farmer Edition!");
        throw new Exception();
      }
          
      flipH = (readBuffer[3] & 0x01) != 0;
      flipV = (readBuffer[3] & 0x02) != 0;
      hasExtra = (readBuffer[3] & 0x08) != 0;
      packed = (readBuffer[3] & 0x10) != 0;
      paletteInside = (readBuffer[3] & 0x04) != 0;
      
      // Without a caller palette, the file's own is used: a count byte (0 meaning 256), then a
      // whole PLTE chunk of 8 + count*3 + 4 bytes read into data.
      if (palette == null)
      {
        if (!paletteInside)
        {
          read = stream.read();
          if (read == 0) read = 256;
          data = new byte[8 + read*3 + 4];
          readFully(stream,data,0,0);
        }
      }
      else
      {
        // The caller palette is wrapped in a PLTE chunk whose CRC covers type and entries. Any
        // palette in the file is skipped to keep the stream aligned; count 16 skips 60 bytes.
        data = new byte[8 + palette.length + 4];
        writeInt(data,0,palette.length);
        data[4] = 'P';
        data[5] = 'L';
        data[6] = 'T';
        data[7] = 'E';
        System.arraycopy(palette,0,data,8,palette.length);
        writeInt(data,8+palette.length,crc32(data,4,8+palette.length));
        if (!paletteInside)
        {
          read = stream.read();
          if (read == 0) read = 256;
          stream.skip(8 + read*3 + 4);
        }
      }
  
      // Canvas size and frame fields are little-endian 16-bit, unlike the big-endian integers
      // written into the PNG.
      width = stream.read() & 0xFF;
      width += (stream.read() & 0xFF) << 8;
      height = stream.read() & 0xFF;
      height += (stream.read() & 0xFF) << 8;
      frameCount = stream.read() & 0xFF;
      offsetX = new short[frameCount];
      offsetY = new short[frameCount];
      frameParam = new short[frameCount];
      frames = new Image[frameCount];

      // Bit 0x0040 builds a scaled palette copy: each colour byte times scaleFactor, shifted right
      // 8, capped at 255 (200 with factor 128 gives 100). The CRC is recomputed because the bytes
      // changed.
      if ((iparam & 0x0040) != 0)
      {
        scaledData = new byte[data.length];
        System.arraycopy(data,0,scaledData,0,data.length);
        int paletteBytes = scaledData.length - 12;
        for (int a = 0; a < paletteBytes; a++)
        {
          read = (scaledData[a + 8] & 0xFF) * scaleFactor >> 8;
          if (read > 255) read = 255;
          scaledData[a + 8] = (byte)read;
        }
        writeInt(scaledData,8 + paletteBytes,crc32(scaledData,4,8 + paletteBytes));
      }
  
      for (int t = 0; t < frameCount; t++)
      {
        offsetX[t] = (short)(stream.read() & 0xFF);
        offsetX[t] += (stream.read() & 0xFF) << 8;
        offsetY[t] = (short)(stream.read() & 0xFF);
        offsetY[t] += (stream.read() & 0xFF) << 8;
  
        int w = (stream.read() & 0xFF) + ((stream.read() & 0xFF) << 8);
        int h = (stream.read() & 0xFF) + ((stream.read() & 0xFF) << 8);
  
        // A frame with zero width or height reads nothing further and keeps a null image, which
        // draw skips.
        if (w > 0 && h > 0)
        {
          frameParam[t] = (short)(stream.read() & 0xFF);
          frameParam[t] += (stream.read() & 0xFF) << 8;
  
          int frameFlags = iparam;
  
          short extra = (short)((stream.read() & 0xFF) + ((stream.read() & 0xFF) << 8));
  
          // 0x0004: build this frame without a tRNS chunk
          if ((extra & 0x0001) != 0) 
          {
            frameFlags |= 0x0004;
            System.out.println("notransparency flag in jamai");
          }
          
          // Reuses an earlier frame's image by index; only the index byte is read, and the offset
          // flip below is not applied.
          if ((extra & 0x0002) != 0)
          {
            int ref = stream.read() & 0xFF;
            
            frames[t] = frames[ref];
            continue;
          }
          else
          {
            // Filtered-out frames are still built so their bytes are consumed and the next record
            // starts in the right place; the image is then dropped.
            boolean wanted = false;
            if (framefilter != null)
            {
              for (int x = 0; x < framefilter.length; x ++)
              {
                if (framefilter[x] == t) 
                {
                  wanted = true;
                  break;
                }
              }
            }
            else wanted = true;
            frames[t] = buildImage(stream,w,h,palette,frameFlags);
            if (!wanted) frames[t] = null;

          System.out.println("Error creating frame " + t + " of " + name);
            
            
            // Mirrors the offset within the canvas: width 100, offset 10, w 30 gives 60.
            if (flipH && (iparam & 0x0001) != 0) offsetX[t] = (short)(width - offsetX[t] - w);

            if (flipV && (iparam & 0x0002) != 0) offsetY[t] = (short)(height - offsetY[t] - h);
          }
        }
      } 
    }
    catch (Exception e) { System.out.println("Error creating Jamais from " + name); }
    // Not reached by the PNG branch, which returns early.
    try { stream.close(); } catch (Exception e) {}
    data = null;
    scaledData = null;
  }


  /**
   * Big-endian, the byte order PNG uses for lengths, sizes and CRCs.
   */
  private void writeInt(byte [] array, int offset, int integer)
  { array[offset++] = (byte)(integer >> 24);
    array[offset++] = (byte)(integer >> 16);
    array[offset++] = (byte)(integer >> 8);
    array[offset] = (byte)integer; }

  /**
   * CRC-32 with the reflected polynomial 0xEDB88320, starting and ending with an XOR against all
   * ones, over b[indexstart] up to but excluding b[indexend]; PNG chunks carry it over type and
   * data. The table is rebuilt on each call.
   */
  public static final int crc32(byte b[],int indexstart,int indexend)
  {
    long[] crc_table = new long[256];
    long crc_value;

    for (int i = 0; i < 256; i++)
    {   crc_value = i;
        for (int j = 7; j >= 0; j--)
            crc_value = (crc_value&1) == 0 ? crc_value>>1 : 
                        (0xedb88320L ^ (crc_value>>1));
        crc_table[i] = crc_value;
    } 

    long crc = 0xFFFFFFFFL;
    for (int i = indexstart; i < indexend; i++)
        crc = (crc_table[(int)((crc ^ b[i])&0xffL)] ^ (crc>>8));
    return (int)(crc ^ 0xFFFFFFFFL);
  } 

  /**
   * Reads one frame's data from the stream and wraps it as a PNG: signature, IHDR, palette,
   * optional tRNS, one IDAT, IEND. Returns null if anything throws.
   */
  public final Image buildImage(InputStream stream, int w, int h, byte[] palette, int iparam)
  {
    Image processedImage = null;
    try
    {
      byte[] frameData;
      int i,read,location = 0;
      // 33 is the 8-byte signature plus the 25-byte IHDR chunk; the additions below size the rest
      // so the array is filled exactly.
      int size = 33;
      int packedSize = 0; 


      // With the extra flag, a frame supplies a length-prefixed compressed payload, and 24 bytes
      // cover IDAT framing plus IEND. Otherwise IDAT holds one stored zlib block (7 header bytes,
      // (w+1)*h scanline bytes, 4-byte Adler-32), 35 bytes besides pixels.
      if (hasExtra)
      {
        readFully(stream,lengthBuf,0,0);
        packedSize = (lengthBuf[0] & 0xFF) << 32;
        packedSize |= (lengthBuf[1] & 0xFF) << 16;
        packedSize |= (lengthBuf[2] & 0xFF) << 8;
        packedSize |= (lengthBuf[3] & 0xFF) << 0;
        size += data.length + 4 + 4 + packedSize + 4 + 4 + 4 + 4;
      }
      else size += data.length + 4 + 4 + 7 + h * (w + 1) + 4 + 4 + 4 + 4 + 4;

      // Bit 0x0004 omits tRNS; otherwise it takes 13 bytes with one alpha entry, and bit 0x0020
      // adds one per remaining palette entry.
      if((iparam & 0x0004) == 0) 
      { size += 13;
      }

      int paletteEntries = (data.length - 12) / 3;

      if ((iparam & 0x0020) != 0) size += paletteEntries - 1;
        
      frameData = new byte[size];
      location = 0;

      frameData[location++] = -119;
      frameData[location++] = 0x50; frameData[location++] = 0x4E;
      frameData[location++] = 0x47; frameData[location++] = 0x0D;
      frameData[location++] = 0x0A; frameData[location++] = 0x1A;
      frameData[location++] = 0x0A;

      writeInt(frameData,location,13);
      location += 4;
      i = location;
      frameData[location++] = 0x49; frameData[location++] = 0x48;
      frameData[location++] = 0x44; frameData[location++] = 0x52;

      writeInt(frameData,location,w);
      location += 4;
      writeInt(frameData,location,h);
      location += 4;

      // Bit depth 8, colour type 3 (indexed), default compression and filter, no interlace.
      frameData[location++] = 8;
      frameData[location++] = 3;
      frameData[location++] = 0;
      frameData[location++] = 0;
      frameData[location++] = 0;
 
      // IHDR's CRC covers its type and data, from i to the current position.
      writeInt(frameData,location,crc32(frameData,i,location));
      location += 4;

      // scaledData exists only when the constructor's param had 0x0040, and frame flags come from
      // that same param.
      if ((iparam & 0x0040) != 0)
      {
        System.arraycopy(scaledData,0,frameData,location,scaledData.length);
      }
      else System.arraycopy(data,0,frameData,location,data.length);
      location += data.length;

      if((iparam & 0x0004) == 0) 
      {
        if ((iparam & 0x0020) != 0) writeInt(frameData,location,paletteEntries);
        else writeInt(frameData,location,1);
        location += 4;
      
        i = location;
        frameData[location++] = 0x74;
        frameData[location++] = 0x52;
        frameData[location++] = 0x4E;
        frameData[location++] = 0x53;

        frameData[location++] = 0; // alpha byte for 0

        // Index 0 stays fully transparent and the remaining paletteEntries - 1 entries get
        // alphaFill, matching the length written above.
        if ((iparam & 0x0020) != 0)
        {
          for (int r = paletteEntries - 1 - 1; r >= 0; r--)
          {
            frameData[location++] = (byte)alphaFill; 
          }
          writeInt(frameData,location,crc32(frameData,i,location));
        }
        else
          writeInt(frameData,location,0x40E6D866);
        location += 4;
      }
       
      if (!hasExtra)
      {
        // Counts the 7 zlib and block header bytes, the scanlines and the Adler-32.
        writeInt(frameData,location,7 + h * (w + 1) + 4);
        location += 4;

        frameData[location++] = 0x49; //I
        frameData[location++] = 0x44; //D
        frameData[location++] = 0x41; //A
        frameData[location++] = 0x54; //T

        // zlib header followed by a single stored block
        frameData[location++] = 0x78;
        frameData[location++] = -38;

        // Marks the final block, stored uncompressed, so pixel bytes go in as read.
        frameData[location++] = 0x01;

        // Each row is a PNG filter byte plus w pixels. LEN is little-endian with NLEN its one's
        // complement: w 31, h 32 gives 1024, written 00 04 then FF FB. Only 16 bits are written,
        // so (w+1)*h must stay within 65535.
        i = (w + 1) * h;
        frameData[location++] = (byte)(i&0x00FF);
        frameData[location++] = (byte)((i&0xFF00)>>8); 

        i = 65535 - i;
        frameData[location++] = (byte)(i&0x00FF);
        frameData[location++] = (byte)((i&0xFF00)>>8); 

        if (packed)
        {
          // two pixels per byte: unpack in place from the end
          int halfsize = (w + 1) * h + 1;
          halfsize = halfsize / 2;
          readFully(stream,frameData,location,halfsize); 
          // Each byte holds two values, high nibble first. Working backwards keeps unread packed
          // bytes ahead of the writes; with 5 values halfsize is 3, and the sixth nibble lands on
          // the first Adler-32 byte, which the read below overwrites.
          int r = location + halfsize - 1;
          i = location + halfsize * 2 - 1;
          for (int a= halfsize - 1; a >= 0;a--)
          {
            read = frameData[r--];
            frameData[i--] = (byte)(read & 0xF);
            frameData[i--] = (byte)((read >> 4)&0xF);
          }
        }
        else
        {
          readFully(stream,frameData,location,w * h + h);
        }
        
        int bytesBefore = 0;
        // Needs both the file's flag and the caller's bit 0x0001. Reverses each row's w pixels
        // after its filter byte and moves the checksum choice one pair on.
        if (flipH && (iparam & 0x0001) != 0)
        {
          read = location + 1; 

          for (int yy = 0; yy < h; yy ++)
          {
            int front = read;
            int back = read + w - 1;
            for (int q = 0; q < w / 2; q++)
            {
              int swap = frameData[front];
              frameData[front++] = frameData[back];
              frameData[back--] = (byte)swap; 
            }
            read += w + 1;
          }
          bytesBefore += 8;  
        }
        // Swaps row t with row h-1-t for the top half, leaving filter bytes and an odd middle row
        // in place. The V pair follows the H pair when the file stores both, hence 16.
        if (flipV && (iparam & 0x0002) != 0)
        {
          int th = h / 2;
          read = location + 1;
          int backRow = location + 1 + (h - 1) * (w + 1);
          for (int yy = 0; yy < th; yy ++)
          {
            int front = read;
            int back = backRow;
            for (int q = 0; q < w; q++)
            {
              int swap = frameData[front];
              frameData[front++] = frameData[back];
              frameData[back++] = (byte)swap; 
            }
            read += w + 1;
            backRow -= w + 1;
          }
          if (flipH) bytesBefore += 16;
          else bytesBefore += 8;
        }

        location += (w + 1) * h;

        // The stream holds one 8-byte Adler-32 and CRC pair per stored orientation, in the order
        // plain, H, V, HV, for those flags set in the file, since flipping changes the pixel bytes
        // and so both checksums. bytesBefore skips the pairs before the wanted one and total -
        // bytesBefore those after it. With both flags set and only V requested: skip 16, read the
        // third pair, skip 8.
        for (int n = 0; n < bytesBefore; n ++)
        {
          read = stream.read(); 
        }

        // The zlib Adler-32 and then the IDAT CRC, both taken from the file for this orientation.
        readFully(stream,frameData,location,4); 
        location += 4;
        readFully(stream,frameData,location,4); 
          
        location += 4;
        // Size of the pairs after the plain one: 8 for one flag, 24 for both.
        int total = ((flipH) ? 8 : 0);
        total += ((flipV) ? 8 : 0);
        if (flipH && flipV) total += 8;
        for (int n = 0; n < total - bytesBefore; n ++)
        {
          read = stream.read(); 
        }          
      }
      else
      {
        writeInt(frameData,location,packedSize);
        location += 4;
        frameData[location++] = 0x49; //I
        frameData[location++] = 0x44; //D
        frameData[location++] = 0x41; //A
        frameData[location++] = 0x54; //T

        // Reads the payload and the CRC that follows it.
        readFully(stream,frameData,location,packedSize + 4);
        location += packedSize + 4;
      }
      // IEND: an empty chunk with a constant CRC.
      writeInt(frameData,location,0);
      location += 4;
      frameData[location++] = 0x49; //I
      frameData[location++] = 0x45; //E
      frameData[location++] = 0x4E; //N
      frameData[location++] = 0x44; //D
   
      writeInt(frameData,location,0xAE426082);
      location += 4;

      processedImage = Image.createImage(frameData,0,frameData.length);
    }
    catch (Exception e){ System.out.println("Error creating Jamai!"); }
    return processedImage;
  }
  private static int drawX;
  private static int drawY;
  /**
   * Draws frame i with its top-left corner at (x, y) plus that frame's offset; null frames are
   * skipped, and i outside 0 to frameCount - 1 throws.
   */
  public final void draw(Graphics g, int i, int x, int y)
  { Image image = frames[i];
        
    if (image != null)
    {
      
      drawX = offsetX[i];
      drawY = offsetY[i];
      g.drawImage(image,x + drawX,y + drawY,Graphics.TOP | Graphics.LEFT); 
    }
  }
}
