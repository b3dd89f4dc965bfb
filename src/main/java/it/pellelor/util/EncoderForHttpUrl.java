package it.pellelor.util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * This class allows to encode HTTP strings into URL parameters.
 */
public class EncoderForHttpUrl {

	/**
	 * Both use raw deflate without zlib header or checksum (nowrap true), so encode and decode
	 * must keep the same setting.
	 */
	private static Inflater decompressor = new Inflater(true);
	private static Deflater compressor = new Deflater(Deflater.BEST_COMPRESSION, true);
	private static BASE64Encoder base64Encoder = new BASE64Encoder();
	private static BASE64Decoder base64Decoder = new BASE64Decoder();

	// room for up to 2000 compressed bytes plus some slack
	private static byte[] deflateBuffer = new byte[2010];
	private static byte[] inflateBuffer = new byte[50 * 1024];

	// block constructor
	private EncoderForHttpUrl() {
		super();
	}

	// synchronized since the single compressor and decompressor
	// instances are shared:
	public synchronized static String encode(String in) throws Exception {
		// do the compression of the "in" string
		compressor.reset();
		// Uses the platform default charset; decode rebuilds the string with the same default, so
		// both ends must share it.
		compressor.setInput(in.getBytes());
		compressor.finish();
		// The buffer is 10 bytes over the 2000-byte limit, so output that fills it always exceeds
		// the limit and is rejected rather than silently cut.
		int nc = compressor.deflate(deflateBuffer, 0, deflateBuffer.length);
		if (nc > 2000) throw new Exception("EncoderForHttpUrl.encode: encoded" +
			" string exceeds 2000 bytes");
		// base 64 encoding:
		byte[] binCompressed = new byte[nc];
		System.arraycopy(deflateBuffer, 0, binCompressed, 0, nc);
		byte[] asciiCompressed = base64Encoder.encode(binCompressed).getBytes();
		// strip off "\r\n" char sequences:
		// from
		//    xxx..xxx\r\n(76)
		//    yyy..yyy\r\n(76)
		//    zzz..zzz\r\n(last)
		// to:
		//    xxx..xxx(76)
		//    yyy..yyy(76)
		//    zzz..zzz(last)
		byte[] asciiCompressedNoCrLf = new byte[asciiCompressed.length - 2*(asciiCompressed.length / 78)];
		for (int i=0;i<asciiCompressed.length/78;i++){
			System.arraycopy(asciiCompressed, i*78, asciiCompressedNoCrLf, i*76, 76);
		}
		System.arraycopy(asciiCompressed, (asciiCompressed.length / 78) * 78, asciiCompressedNoCrLf, 
			(asciiCompressed.length / 78) * 76, asciiCompressed.length % 78);
		// standard URLencoding:
		return URLEncoder.encode(new String (asciiCompressedNoCrLf));
	}

	// decodes a compressed and base64 string into the origial string:
	// synchronized since the single compressor and decompressor
	// instances are shared:
	public synchronized static String decode(String in) throws Exception {
		// standard URLdecoding:
		byte[] asciiCompressedNoCrLf = URLDecoder.decode(in).getBytes();
		// add "\r\n" char sequences:
		// from:
		//    xxx..xxx(76)
		//    yyy..yyy(76)
		//    zzz..zzz(last)
		// to:
		//    xxx..xxx\r\n(76)
		//    yyy..yyy\r\n(76)
		//    zzz..zzz(last)
		byte[] asciiCompressed = new byte[asciiCompressedNoCrLf.length + 2*((asciiCompressedNoCrLf.length - 1) / 76)];
		for (int i=0;i<(asciiCompressedNoCrLf.length - 1)/76;i++){
			System.arraycopy(asciiCompressedNoCrLf, i*76, asciiCompressed, i*78, 76);
			asciiCompressed[i*78 + 76] = 13;
			asciiCompressed[i*78 + 77] = 10;
		}
		System.arraycopy(asciiCompressedNoCrLf, ((asciiCompressedNoCrLf.length - 1)/76)*76, asciiCompressed, 
			((asciiCompressedNoCrLf.length - 1)/76)*78,
			asciiCompressedNoCrLf.length - ((asciiCompressedNoCrLf.length - 1)/76)*76);
		// decompress:
		decompressor.reset();
		decompressor.setInput(base64Decoder.decodeBuffer(new String(asciiCompressed)));
		// finished() is also false when the input ends before the deflate stream does, which
		// raises the same size error.
		int nc = decompressor.inflate(inflateBuffer, 0, inflateBuffer.length);
		if (!decompressor.finished()) throw new Exception("EncoderForHttpUrl.decode: decoded" +
			" string exceeds " + inflateBuffer.length + " bytes");
		return new String(inflateBuffer, 0, nc);
	}
	
}
