/*
 * Wraps the multipart body's output stream so that, while the body is written, the listener
 * receives the running total of bytes written after each write.
 */
package com.valvatro.youyou.tools;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * 可以统计上传字节数的MultipartEntity
 */
public class CustomMultiPartEntity extends MultipartEntity {
	private final ProgressListener listener;

	public CustomMultiPartEntity(final ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		// Each writeTo makes a new counter starting at zero, so writing the entity again reports
		// from zero.
		super.writeTo(new CountingOutputStream(outstream, this.listener));
	}

	public static interface ProgressListener {
		void transferred(long num);
	}

	private static class CountingOutputStream extends FilterOutputStream {
		private final ProgressListener listener;
		private long transferred;

		public CountingOutputStream(final OutputStream out,
				final ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// Forwards the whole range in one call instead of FilterOutputStream's byte-by-byte
			// default; the count grows only after the write returns, so a thrown IOException
			// reports nothing. Writes of 100 and then 50 bytes report 100, then 150.
			out.write(b, off, len);
			this.transferred += len;
			this.listener.transferred(this.transferred);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			this.transferred++;
			this.listener.transferred(this.transferred);
		}
	}
}
