/*
 * encrypt reads encType, plainTxt and encPrefix from the map and encrypts the text with one of
 * three encryptors. "JA" and "JD" use StringEncryptor beans fetched by name from
 * ApplicationConfig, and "DE" uses Encrypter. The result is stored under ENC_TXT in the same map.
 * main runs all three types in turn on one map and logs each result.
 */
package dlab.web.component;

import dlab.core.config.ApplicationConfig;
import dlab.core.exception.SysException;
import dlab.core.util.MapUtil;
import dlab.core.util.StringUtil;
import dlab.core.util.encrypt.Encrypter;

import java.util.HashMap;
import java.util.Map;

import org.jasypt.encryption.StringEncryptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptorCompo {

	private static final Logger log = LoggerFactory.getLogger(EncryptorCompo.class);

	/**
	 * Key that encrypt writes its output under and that main reads back.
	 */
	final static String resultKey = "ENC_TXT";
	
	public Map<String, Object> encrypt(Map<String, Object> map) throws Exception {

		//암호화 종류
		String encType = MapUtil.getStr(map, "encType");
		//암호화 평문
		String plain = MapUtil.getStr(map, "plainTxt");
		//암호화 프리픽스 구분
		String includeEncKey = MapUtil.getStr(map, "encPrefix");
		
		String encStr = null;
		
		// Both the type and the plain text are required, and the error message echoes both values.
		if(StringUtil.isEmpty(encType) || StringUtil.isEmpty(plain)) {
			throw new SysException("ERS00003", "필수입력값 오류입니다. encType:"+encType+", plain:"+ plain);
		}
		switch(encType) {
		case "JA":
			StringEncryptor encryptorAES = (StringEncryptor) ApplicationConfig.getBean("jasyptEncryptorAES");
			
			encStr = encryptorAES.encrypt(plain);
			// Only the exact value "Y" wraps the result, so a ciphertext "abc" becomes "ENC(abc)".
			if(StringUtil.isNotEmpty(includeEncKey) && "Y".equals(includeEncKey)) {
				encStr = "ENC("+encStr+")";
			}
			
			break;
			
		case "JD":
			StringEncryptor encryptorDES = (StringEncryptor) ApplicationConfig.getBean("jasyptEncryptorDES");
			
			encStr = encryptorDES.encrypt(plain);
			if(StringUtil.isNotEmpty(includeEncKey) && "Y".equals(includeEncKey)) {
				encStr = "ENC("+encStr+")";
			}
			
			break;
			
		case "DE":
			encStr = Encrypter.encrypt(plain);
			if(StringUtil.isNotEmpty(includeEncKey) && "Y".equals(includeEncKey)) {
				// The DE type uses a different wrapper from the Jasypt types, so "abc" becomes
				// "DLAB_ENC(abc)".
				encStr = "DLAB_ENC("+encStr+")";
			}
			
			break;
		}
		
		// An encType other than JA, JD or DE matches no case and leaves encStr null, so it fails
		// here with ERS40002. An encryptor that returns an empty string fails here too.
		if(StringUtil.isEmpty(encStr)) {
			throw new SysException("ERS40002", "암호화 처리 오류");
		}
		
		map.put(resultKey, encStr);
		
		return map;
	}
	
	public static void main(String[] args) throws Exception {
		EncryptorCompo e = new EncryptorCompo();
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("plainTxt", "SamplePlain1!");
		map.put("encPrefix", "Y");
		map.put("encType", "DE");
		
		map = e.encrypt(map);
		
		log.info(MapUtil.getStr(map, resultKey));
		
		// The map is reused between calls, and encrypt reads only plainTxt, so each call encrypts
		// the same text and overwrites ENC_TXT.
		map.put("encType", "JA");
		map = e.encrypt(map);
		
		log.info(MapUtil.getStr(map, resultKey));
		
		map.put("encType", "JD");
		map = e.encrypt(map);
		
		log.info(MapUtil.getStr(map, resultKey));
	}
}
