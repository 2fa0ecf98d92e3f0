/*
 * Holds the parsed answer of an update check. The code and msg set by JsonUtil come from
 * BaseHttpResponse, while this class adds result and an Info record of the offered version. Every
 * value is kept as the string the server sent, sizes and version numbers included.
 */
package com.example.cmp.update;

public class UpdadeBean extends BaseHttpResponse {
	private static final long serialVersionUID = 1136529730869152330L;

	/**
	 * Set to "0" only when JsonUtil accepted the reply; otherwise it stays null.
	 */
	private String result;
	/**
	 * Null unless the reply's code was "0"; UpdateDialog reads the version number and download URL
	 * from it.
	 */
	private Info info;

	

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public Info getInfo() {
		return info;
	}

	public void setInfo(Info info) {
		this.info = info;
	}

	/**
	 * Inner class, so each Info belongs to one bean and is created as bean.new Info().
	 */
	public class Info {
		/**
		 * APK文件大小
		 */
		private String APP_SIZE;
		private String APP_LX;// 版本类型
		private String APP_URL;// 文件URL
		private String APP_DM;// 版本代码
		private String ID;// 文件ID
		private String APP_BBMC;// 版本名称
		private String APP_BBH;// 版本号
		private String FULL_APP_URL;// 文件完整URL
		private String LRRQ;// 录入时间
		private String BZ;// 备注
		
		
		public String getAPP_SIZE() {
			return APP_SIZE;
		}

		public void setAPP_SIZE(String aPP_SIZE) {
			APP_SIZE = aPP_SIZE;
		}

		public String getAPP_LX() {
			return APP_LX;
		}

		public void setAPP_LX(String aPP_LX) {
			APP_LX = aPP_LX;
		}

		public String getAPP_URL() {
			return APP_URL;
		}

		public void setAPP_URL(String aPP_URL) {
			APP_URL = aPP_URL;
		}

		public String getAPP_DM() {
			return APP_DM;
		}

		public void setAPP_DM(String aPP_DM) {
			APP_DM = aPP_DM;
		}

		public String getID() {
			return ID;
		}

		public void setID(String iD) {
			ID = iD;
		}

		public String getAPP_BBMC() {
			return APP_BBMC;
		}

		public void setAPP_BBMC(String aPP_BBMC) {
			APP_BBMC = aPP_BBMC;
		}

		public String getAPP_BBH() {
			return APP_BBH;
		}

		public void setAPP_BBH(String aPP_BBH) {
			APP_BBH = aPP_BBH;
		}

		public String getFULL_APP_URL() {
			return FULL_APP_URL;
		}

		public void setFULL_APP_URL(String fULL_APP_URL) {
			FULL_APP_URL = fULL_APP_URL;
		}

		public String getLRRQ() {
			return LRRQ;
		}

		public void setLRRQ(String lRRQ) {
			LRRQ = lRRQ;
		}

		public String getBZ() {
			return BZ;
		}

		public void setBZ(String bZ) {
			BZ = bZ;
		}

		

	}

}
