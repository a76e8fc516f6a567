/*
 * Both methods read key names from the map's "paramMap" entry and act only when the flag entry
 * named by EXECUTE_KEY equals "Y". compress replaces a top-level value with its compressed form,
 * and decompress replaces a byte array inside a nested map with its decompressed string. Each
 * returns the same map it was given, changed in place.
 */
package dlab.web.component;

import dlab.core.util.CompressUtil;
import dlab.core.util.StringUtil;

import java.io.IOException;
import java.util.Map;

public class CompressCompo {

	/**
	 * 압축처리컴포넌트
	 * @param map
	 * @return
	 * @throws IOException
	 */
	public Map<String, Object> compress(Map<String, Object> map) throws IOException{
		// paramMap holds key names, not data: DATA_ID="body" with EXECUTE_KEY="zipYn" compresses
		// map["body"] only when map["zipYn"] is "Y".
		Map<String, String> paramMap = (Map<String, String>)map.get("paramMap");

		String dataId = StringUtil.getString(paramMap.get("DATA_ID"));
		String executeKey = StringUtil.getString(paramMap.get("EXECUTE_KEY"));

		if(StringUtil.getString(map.get(executeKey)).equals("Y")) {
			map.put(dataId, CompressUtil.compress(StringUtil.getString(map.get(dataId))));
		}

		return map;
	}

	/**
	 * 압축 해제 처리 컴포넌트
	 * @param map
	 * @return
	 * @throws IOException 
	 */
	public Map<String, Object> decompress(Map<String, Object> map) throws IOException{
		Map<String, String> paramMap = (Map<String, String>)map.get("paramMap");

		String dataMapId = StringUtil.getString(paramMap.get("DATA_MAP_ID"));
		String dataId = StringUtil.getString(paramMap.get("DATA_ID"));
		String executeKey = StringUtil.getString(paramMap.get("EXECUTE_KEY"));

		// Here both the flag and the data are read from the map stored under DATA_MAP_ID, not from
		// the top-level map.
		Map<String, Object> dataMap = (Map<String, Object>)map.get(dataMapId);
		
		if(StringUtil.getString(dataMap.get(executeKey)).equals("Y")) {
			
			byte[] input = (byte[]) dataMap.get(dataId);
			
			// An empty array is left unchanged.
			if(input.length > 0) {
				dataMap.put(dataId, CompressUtil.decompressToString(input));
				map.put(dataMapId, dataMap);
			}
		}

		return map;
	}
}
