/*
 * Decodes a pushed text message from its body: a status byte, a length-prefixed title,
 * length-prefixed content and a counted list of key-value Dict pairs. fillBody walks the bytes
 * with running offsets and checks each range with checkRange before reading it, so a body shorter
 * than its declared lengths raises IllegalArgumentException.
 */
package com.ixlerex.push.protocol.response;

import com.ixlerex.push.exception.ResponseProtocolException;
import com.ixlerex.push.protocol.header.Header;
import com.ixlerex.push.utils.ArraysUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送字符串消息
 */
public class SendMessageResponse extends Response {

	// 返回消息的状态码
	private int statusCode;

	// 长度为 1 字节
	private String title;

	// 长度为 2 字节
	private String content;

	// 长度为 1 字节，标识数量
	private List<Dict> dicts;

	public SendMessageResponse(Header responseHeader, byte[] source) throws ResponseProtocolException {
		super(responseHeader, source);
	}

	public List<Dict> getDicts() {
		return dicts;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDicts(List<Dict> dicts) {
		this.dicts = dicts;
	}

	/**
	 * Runs from the Response constructor, so the fields set here must have no initializers that
	 * would overwrite them afterwards.
	 */
	@Override
	public void fillBody() throws ResponseProtocolException {

		// 消息体 1 字节
		checkRange(this.getBytes(), 0, 1);
		statusCode = ArraysUtil.toInt(this.getBytes(), 0, 1);

		// 标题长度 1 字节
		checkRange(this.getBytes(), 1, 1);
		int titleCount = ArraysUtil.toInt(this.getBytes(), 1, 1);
		checkRange(this.getBytes(), 2, titleCount);
		if (titleCount == 0) {
			title = "";
		} else {
			title = new String(ArraysUtil.subset(this.getBytes(), 2, titleCount));
		}

		// 内容长度 2 字节
		checkRange(this.getBytes(), titleCount + 2, 2);
		// Offsets follow from the title: with a 2-byte title the content length sits at 4 and 5
		// and content starts at 6; with 3 content bytes the dict count is at 9 and dicts begin at
		// 10.
		int contentCount = ArraysUtil.toInt(this.getBytes(), titleCount + 2, 2);
		checkRange(this.getBytes(), titleCount + 4, contentCount);
		if (contentCount == 0) {
			content = "";
		} else {
			content = new String(ArraysUtil.subset(this.getBytes(), titleCount + 4, contentCount));
		}

		// 附加字典数量
		checkRange(this.getBytes(), titleCount + 4 + contentCount, 1);
		int dictCount = ArraysUtil.toInt(this.getBytes(), titleCount + 4 + contentCount, 1);

		// A count of 0 leaves dicts null rather than an empty list.
		if (dictCount == 0) {
			dicts = null;
		} else {

			dicts = new ArrayList<Dict>();

			int dictStart = titleCount + 5 + contentCount;

			// totalCount is the offset within the dict area; each entry advances it by key length
			// plus value length plus 2, e.g. a 1-byte key and a 2-byte value move it from 0 to 5.
			int totalCount = 0;

			for (int i = 0; i < dictCount; i++) {

				// 键长度
				checkRange(this.getBytes(), dictStart + totalCount, 1);
				int keyCount = ArraysUtil.toInt(this.getBytes(), dictStart + totalCount, 1);
				totalCount++;

				checkRange(this.getBytes(), dictStart + totalCount, keyCount);
				// Keys, values, title and content are decoded with the platform default charset.
				String key = new String(ArraysUtil.subset(this.getBytes(), dictStart + totalCount, keyCount));
				totalCount = totalCount + keyCount;

				// 值长度
				checkRange(this.getBytes(), dictStart + totalCount, 1);
				int valueCount = ArraysUtil.toInt(this.getBytes(), dictStart + totalCount, 1);
				totalCount++;

				checkRange(this.getBytes(), dictStart + totalCount, valueCount);
				String value = new String(ArraysUtil.subset(this.getBytes(), dictStart + totalCount, valueCount));
				totalCount = totalCount + valueCount;

				Dict dict = new Dict(key, value);

				dicts.add(dict);
			}
		}
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * Comparing offset with source.length minus length, both non-negative at that point, avoids
	 * the overflow that offset plus length could cause.
	 */
	private static void checkRange(byte[] source, int offset, int length) {
		if (source == null || offset < 0 || length < 0 || offset > source.length - length) {
			throw new IllegalArgumentException("Message body is shorter than its declared lengths");
		}
	}
}
