/*
 * Static helpers with no shared state: an MD5 hex digest of a string, unboxing of a Byte array,
 * and two parallel switches that map a channel type to its normal or pressed drawable.
 */
package com.ixtezo.pospal.util;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.common.CommonConstant;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 通用工具：签名摘要、字节转换、渠道图标
 */
public class CommonUtil {

	/**
	 * 字符串的MD5摘要（UTF-8编码，小写十六进制）
	 */
	public static String md5Encrypt(String text) throws NoSuchAlgorithmException {
		// This throws NoSuchAlgorithmException only when the platform has no MD5 provider; the
		// fallback below hashes with the platform charset instead of UTF-8.
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] digest;
		try {
			digest = md.digest(text.getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			digest = md.digest(text.getBytes());
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Masking with 0xff turns a negative byte into 0..255 before formatting, so the byte
			// -1 gives "ff" and 10 gives "0a", and the result is always 32 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * Byte对象数组转为基本类型数组
	 */
	public static byte[] toPrimitive(Byte[] bytes) {
		byte[] result = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			// A null element fails here with a NullPointerException when it is unboxed.
			result[i] = bytes[i];
		}
		return result;
	}

	/**
	 * 渠道类型对应的图标，没有图标的类型（如民生、兴业、中行）返回 -1
	 */
	public static int getIconByChannelType(int channelType) {
		// -1 is not a drawable id, so callers must test for it before loading a resource; keep
		// this switch in step with the pressed one below, which lists the same types.
		switch (channelType) {
		case CommonConstant.CHANNEL_TYPE_ALI:
			return R.drawable.channel_alipay;
		case CommonConstant.CHANNEL_TYPE_WEIXIN:
			return R.drawable.channel_wechat;
		case CommonConstant.CHANNEL_TYPE_CMB:
			return R.drawable.channel_cmb;
		case CommonConstant.CHANNEL_TYPE_ICBC:
			return R.drawable.channel_icbc;
		case CommonConstant.CHANNEL_TYPE_CCB:
			return R.drawable.channel_ccb;
		case CommonConstant.CHANNEL_TYPE_BCM:
			return R.drawable.channel_bocom;
		case CommonConstant.CHANNEL_TYPE_CEB:
			return R.drawable.channel_ceb;
		case CommonConstant.CHANNEL_TYPE_HXB:
			return R.drawable.channel_hxb;
		case CommonConstant.CHANNEL_TYPE_ABC:
			return R.drawable.channel_abc;
		case CommonConstant.CHANNEL_TYPE_SPDB:
			return R.drawable.channel_spdb;
		case 31:
			return R.drawable.channel_qq;
		default:
			return -1;
		}
	}

	/**
	 * 渠道类型对应的选中图标，其他类型返回 -1
	 */
	public static int getIconPressedByChannelType(int channelType) {
		switch (channelType) {
		case CommonConstant.CHANNEL_TYPE_ALI:
			return R.drawable.channel_alipay_pressed;
		case CommonConstant.CHANNEL_TYPE_WEIXIN:
			return R.drawable.channel_wechat_pressed;
		case CommonConstant.CHANNEL_TYPE_CMB:
			return R.drawable.channel_cmb_pressed;
		case CommonConstant.CHANNEL_TYPE_ICBC:
			return R.drawable.channel_icbc_pressed;
		case CommonConstant.CHANNEL_TYPE_CCB:
			return R.drawable.channel_ccb_pressed;
		case CommonConstant.CHANNEL_TYPE_BCM:
			return R.drawable.channel_bocom_pressed;
		case CommonConstant.CHANNEL_TYPE_CEB:
			return R.drawable.channel_ceb_pressed;
		case CommonConstant.CHANNEL_TYPE_HXB:
			return R.drawable.channel_hxb_pressed;
		case CommonConstant.CHANNEL_TYPE_ABC:
			return R.drawable.channel_abc_pressed;
		case CommonConstant.CHANNEL_TYPE_SPDB:
			return R.drawable.channel_spdb_pressed;
		case 31:
			return R.drawable.channel_qq_pressed;
		default:
			return -1;
		}
	}
}
