/*
 * Converts a spread manager to and from JSON using the mapper that ObjectMapperCache keeps for
 * IEbSpreadManager, and always reads into the concrete FixSpreadManager. Each direction times
 * itself with a Stopwatch and logs the template id, the JSON length and the elapsed milliseconds.
 * The template id is used only in those log lines. Any failure is logged and rethrown as a
 * KDBizException whose localized message carries the cause's text.
 */
package kd.epm.eb.spread.template.spreadmanager.serializer.afix;

import com.google.common.base.Stopwatch;

import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.ebcommon.common.util.ThrowableHelper;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.fix.FixSpreadManager;
import kd.epm.eb.spread.utils.ObjectMapperCache;

import org.apache.commons.lang3.StringUtils;

public class FixSpreadManagerSerializerUtil {
	
	private static final Log log = LogFactory.getLog(FixSpreadManagerSerializerUtil.class);
	
	public static IEbSpreadManager read(long templateId, String serial){
		
		try{
			Stopwatch stopwatch = Stopwatch.createStarted();
			// The length stays 0 for a null or blank string, so building the log line never
			// dereferences null.
			int strLen = 0;
			if(StringUtils.isNotBlank(serial)){
				strLen = serial.length();
			}
			IEbSpreadManager ebSpreadManager = ObjectMapperCache.getObjectMapper(IEbSpreadManager.class).readValue(serial, FixSpreadManager.class);
			

			log.info("SMSerializer fix deserial templateId:{} str length:{} cost:{}ms", templateId, strLen,stopwatch.elapsed(TimeUnit.MILLISECONDS));

			return ebSpreadManager;
		}
		catch(Exception e){
			log.error(e.getMessage(), e);
			// The raw input string is passed to handleLog under the tag "sm-deserial", so the
			// failing payload is recorded along with the stack trace.
			CommonServiceHelper.handleLog(log, "sm-deserial", serial);
			throw new KDBizException(ResManager.loadResFormat("FixSpreadManager反序列化失败。%1", "FixSpreadManagerSerializerUtil_0", "epm-eb-spread" , new Object[]{ThrowableHelper.toString(e)}));
		}
		
	}
	
	public static String toJson(long templateId, IEbSpreadManager ebSpreadManager){
		
		try{
			Stopwatch stopwatch = Stopwatch.createStarted();
			String str = ObjectMapperCache.getObjectMapper(IEbSpreadManager.class).writeValueAsString(ebSpreadManager);
			
			int strLen = 0;
			if(StringUtils.isNotBlank(str)){
				strLen = str.length();
			}
			
			log.info("SMSerializer fix serial templateId:{} str length:{} cost:{}ms", templateId, strLen,stopwatch.elapsed(TimeUnit.MILLISECONDS));

			return str;
		}
		catch(Exception e){
			log.error(e.getMessage(), e);
			throw new KDBizException(ResManager.loadResFormat("FixSpreadManager序列化失败。%1", "FixSpreadManagerSerializerUtil_1", "epm-eb-spread" , new Object[]{ThrowableHelper.toString(e)}));
		}
		
	}
}
