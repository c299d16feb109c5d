/*
 * Holds one spreadsheet cell: a Variant value inside a CellData created on demand, an optional
 * formula and merge span, a key-value UserObject that can be rebuilt from a serialized string, and
 * a float-area flag. Values go in through setValue, which records in isChangeVal whether the
 * stored value really changed. Row and column are transient, and callers such as the sheet stamp
 * them when they look a cell up. Dimension members are stored in and read back from the
 * UserObject.
 */
package kd.epm.eb.spread.template.spreadmanager.sheet;

import com.fasterxml.jackson.core.JsonGenerator;
import com.google.common.base.MoreObjects;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import kd.bos.util.StringUtils;
import kd.epm.eb.common.utils.ExcelUtils;
import kd.epm.eb.common.utils.ObjectSerialUtil;
import kd.epm.eb.ebBusiness.sql.util.TypeConversionUtils;
import kd.epm.eb.ebSpread.common.variant.Variant;
import kd.epm.eb.ebSpread.model.CellData;
import kd.epm.eb.ebSpread.model.IDimMember;
import kd.epm.eb.ebSpread.model.UserObject;
import kd.epm.eb.spread.template.spreadmanager.hander.ESpanInfo;

/**
 * 表示一个Spread表格中的Cell的数据结构
 */
public class ECell implements Serializable, kd.epm.eb.ebSpread.domain.Cell{

	private static final long serialVersionUID = 1L;

	/**
	 * 单元格数据
	 */
	private volatile CellData cellData;
	/**
	 * 单元格公式
	 */
	private String formula;
	/**
	 * 单元格合并信息
	 */
	private ESpanInfo spanInfo;

	/**
	 * 单元格相关信息存储,多个key-value键值对
	 */
	private UserObject userObject = null;
	/**
	 * Serialized form of userObject; getUserObject deserializes it on first access while
	 * userObject is still null.
	 */
	private String userObjectStr = null;

	/**
	 * 单元格的值是否被修改.过程数据
	 */
	private boolean isChangeVal = false;

	/**
	 * 当前<b>第几行</b>.索引
	 */
	private transient int row = -1;

	/**
	 * 当前<b>第几列</b>.索引
	 */
	private transient int col = -1;
	
	/**
	 * 新值
	 */
	private transient volatile Object newValue;
	
	/**
	 * 当前单元格是否是浮动域
	 */
	private boolean isFloatCell;

	public ECell() {
	}

	public ECell(int row, int col) {
		this.row = row;
		this.col = col;
	}
	
	public void setRowAndCol(int row, int col) {
		this.row = row;
		this.col = col;
	}

	public ECell(int row, int col, Object value) {
		this.row = row;
		this.col = col;
		this.setValue(value);
	}

	public void setRow(int row){
		this.row = row;
	}
	
	public void setCol(int col){
		this.col = col;
	}
	
	/**
	 * 赋值接口,仅在新旧值不一致时写入
	 * @param val
	 * @return 值是否被修改
	 */
	final public boolean setValue(Object val) {
		
		Variant newData = convert2Variant(val);
		Variant oldCellData = this.getCellData().getData();
		// The flag is reset on every call, so it reflects only the latest write.
		this.isChangeVal = false;

		boolean oldValIsNull  = oldCellData==null || oldCellData.isNull() || oldCellData.isEmpty();// 防止后续中 判断新旧不一致报错
		// A write happens in three cases. The old value is empty and the new one is non-null with
		// a non-empty string form, so null or "" on an empty cell leaves it unchanged. The old
		// value is non-empty and the new one is null. Or both are present and compare unequal.
		if((oldValIsNull && val!=null && StringUtils.isNotEmpty(val.toString()))
				||(!oldValIsNull && val==null) 
				||(!oldValIsNull && newData.compareTo(oldCellData) != 0)) {
			this.isChangeVal = true;
			this.getCellData().setData(newData);
		}
		
		return this.isChangeVal;
	}

	private Variant convert2Variant(Object val) {

		// A BigDecimal is wrapped as it is, and other Number types go through their string form.
		// So a Double 0.1 becomes BigDecimal 0.1 rather than the binary expansion that new
		// BigDecimal(double) would give.
		if (val instanceof BigDecimal)
			return new Variant(val); // 使用new Variant(val.toString())会降低精度
		else if (val instanceof Number)
			return new Variant(new BigDecimal(val.toString()));
		else if (val instanceof Variant && Variant.encryptVariant.equals(val)) {
			return (Variant) val;
		} else
			return new Variant(val);
	}

	public Object getValue() {
		// Checks hasCellData first so that reading does not create an empty CellData, unlike
		// getVariant, which goes through getCellData.
		if (this.hasCellData())
			return this.getCellData().getData().getValue();
		else
			return null;
	}

	public Variant getVariant() {
		return this.getCellData().getData();
	}

	/**
	 * 单元格的值是否被修改.过程数据
	 * @return
	 */
	public boolean isChangeVal() {
		return this.isChangeVal;
	}

	public void setChangeVal(boolean isChange) {
		this.isChangeVal = isChange;
	}

	public void setCellData(CellData cellData) {
		this.cellData = cellData;
	}

	public boolean hasCellData() {
		return this.cellData != null;
	}

	public CellData getCellData() {// 双重检查单例没必要
		if (cellData == null)
			cellData = new CellData();
		return cellData;
	}

	public Object getUserObject(String key) {
		if (this.hasUserObject())
			return this.getUserObject().getUserObject(key);
		else
			return null;
	}

	public boolean containsUserObjectKey(String key) {
		return this.getUserObject() != null && this.getUserObject().containsKey(key);
	}

	public boolean hasUserObject() {
		// Both checks go through getUserObject, so calling them can load userObjectStr or create
		// an empty UserObject as a side effect.
		return this.getUserObject() != null && !this.getUserObject().isEmpty();
	}

	public String getUserObjectStr() {
		return userObjectStr;
	}

	public void setUserObjectStr(String userObjectStr) {
		this.userObjectStr = userObjectStr;
	}

	/**
	 * 获取UserObject,为空时从userObjectStr反序列化或新建
	 * @return
	 */
	public UserObject getUserObject() {
		if (userObject == null) {
			if (StringUtils.isNotEmpty(this.userObjectStr)) {// lazy load
				userObject = (UserObject) ObjectSerialUtil.deSerializedBytes(userObjectStr);
			} else {
				userObject = new UserObject(0);
			}
		}
		return userObject;
	}

	public UserObject setUserObject(String key, Object val) {
		UserObject ub= this.getUserObject();
		ub.setUserObject(key, val);
		return ub;
	}

	public void setUserObject(UserObject userObject) {
		this.userObject = userObject;
	}

	public void removeUserObject(String key) {
		if (this.getUserObject() == null) {
			return;
		}
		this.getUserObject().remove(key);

		// An emptied UserObject is dropped with its serialized form, so the next get does not reload it.
		if (this.getUserObject().isEmpty()) {
			this.userObject = null;
			this.userObjectStr = null;
		}
	}

	public void clearAllUserObject() {
		userObject = null;
		userObjectStr = null;

	}
	
	public <T> T getUserObject(String key, T defaultValue) {
		Object v = getUserObject(key);
		// The cast to T is unchecked, so a stored value of another type only fails where the
		// caller uses the result.
		return v == null ? defaultValue : (T) v;
	}

	/**
	 * 维度值写入UserObject
	 * @param member
	 */
	public void addDim2UserObject(IDimMember member) {
		getUserObject().addDim2UserObject(member);
	}
	
	/**
	 * 添加多个
	 * 
	 * @param members
	 */
	public void addDims2UserObject(List<IDimMember> members) {
		for (IDimMember m : members) {
			this.addDim2UserObject(m);
		}
	}
	
	public List<IDimMember> getMemberFromUserObject(){
		return getUserObject().getMemberFromUserObject();
	}

	public ESpanInfo getSpanInfo() {
		return this.spanInfo;
	}

	public void setSpanInfo(ESpanInfo spanInfo) {
		// A span smaller than 2 in both directions, such as 1 row by 1 column, is ignored and the
		// previous span is kept. A 1 by 3 span is stored, and null clears it.
		if(spanInfo != null && spanInfo.getColcount() < 2 && spanInfo.getRowcount() < 2){
			return;
		}
		this.spanInfo = spanInfo;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public boolean hasFormula() {
		return StringUtils.isNotEmpty(formula);
	}
	
	/**
	 * 第几行 索引
	 */
	public int getRow() {
		return row;
	}

	/**
	 * 第几列 索引
	 */
	public int getCol() {
		return col;
	}
	
	public String getExcelAxis(){
		// Uses the stamped indices, so a cell built without coordinates passes -1 for both.
		return ExcelUtils.xy2Pos(this.col, this.row);
	}
	
	public String displayDimMsg() {
		return formatDimMsg(getMemberFromUserObject());
	}
	
	public static String formatDimMsg(List<IDimMember> members) {
		StringBuilder sb = new StringBuilder();
		if(members==null || members.isEmpty())
			return sb.toString();
		
		sb.append("[");
		for(IDimMember mem : members) {
			// Each member becomes dimension!name|number followed by a semicolon, and the last
			// semicolon is removed below. For example, two members give [D1!m1|n1;D2!m2|n2].
			sb.append(mem.getDimension().getName()).append("!").append(mem.getName()).append('|').append(mem.getNumber()).append(";");
		}
		sb.deleteCharAt(sb.length()-1);
		sb.append("]");
		return sb.toString();
	}
	
	public String valueToString() {
		Variant val = this.getCellData().getData();
		if(val == null) {
			return "";
		}
		if (val.isNumber()) {
			return val.toString();
		}
		if (val.isDate()) {
			// Date values are reformatted through TypeConversionUtils.objToDate; numbers and
			// everything else use Variant.toString.
			return TypeConversionUtils.objToDate(val).toString();
		}
		return val.toString();
	}

	public String toJSon(JsonGenerator jsonGenerator) throws IOException {

		// Writes into an object the caller has already opened and closes it with writeEndObject.
		// The value field is left out when null, and the method always returns null.
		if (getValue() != null) {
			jsonGenerator.writeObjectField("value", getValue());
		}
		jsonGenerator.writeBooleanField("locked", false);
		jsonGenerator.writeEndObject();
		return null;
	}

	public Object getNewValue() {
		return newValue;
	}

	public void setNewValue(Object newValue) {
		this.newValue = newValue;
	
	}
	
	@Override
	public String toString() {
		 // Reads the fields directly, so printing neither creates a CellData nor loads
		 // userObjectStr.
		 return MoreObjects.toStringHelper("").add("value", cellData==null?"null":cellData.getData())
		 .add("formula", formula)
		 .add("isChangeVal", isChangeVal)
		 .add("userObject", userObject==null?"null":userObject).toString();
	}

	public static ECell cloneECell(ECell eCell){
		if(eCell != null){
			// The copy gets row, column and value through setValue, so its isChangeVal is true for
			// any non-empty value. It also gets the UserObject entries in a fresh UserObject and
			// the float flag. Formula, span and newValue are not copied.
			ECell cecell = new ECell(eCell.getRow(),eCell.getCol(),eCell.getValue());
			cecell.getUserObject().putAll(eCell.getUserObject());
			cecell.setFloatCell(eCell.isFloatCell());
			return cecell;
		}
		return null;
	}

	public boolean isFloatCell() {
		return isFloatCell;
	}

	public void setFloatCell(boolean floatCell) {
		isFloatCell = floatCell;
	}
}
