/*
 * Classifies incoming SMS as spam on worker threads and stores the messages it blocks.
 * Construction starts a thread that installs data files and initializes the native SMSFilter with
 * the app files directory. startFilterThread then runs one FilterTask per message. Each task
 * applies the scene mode, writes the verdict into the shared SmsObserver.ResultFlag and notifies
 * it while holding its monitor. For blocked messages it also inserts an Sms row through
 * AntiHarassHandler and broadcasts the refresh action. Concurrent tasks share the singleton's
 * threadId, settings and harassHandler.
 */
package com.jallaren.antispam.controller;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jallaren.ContactNameResolver;
import com.jallaren.NqLog;
import com.jallaren.SMSFilter;
import com.jallaren.antispam.DataFileInstaller;
import com.jallaren.antispam.broadcast.BroadcastSender;
import com.jallaren.antispam.model.Sms;
import com.jallaren.antispam.observer.SmsObserver;
import com.jallaren.antispam.prefs.SpamSettings;

import java.io.IOException;

public class SpamSmsFilter {
    public static String LOG_TAG = "SpamSmsFilter";
    public static int FLAG_INTERCEPT = 3;
    public static int FLAG_PUBLIC    = 4;
    public static int FLAG_KEYWORD   = 8;
    public static int FLAG_LIMIT     = 10;
    
	private static SpamSmsFilter instance = null;

    /**
     * Belongs to the singleton and is shared by every FilterTask thread.
     */
    private int      threadId     = -1;

    private Context        context = null;
    private SpamSettings   settings;
    private AntiHarassHandler harassHandler;
	
	/**
	 * Lazily creates one shared instance; only the first context is kept, and native filter
	 * initialization starts once, from that constructor.
	 */
	public static synchronized SpamSmsFilter getInstance(Context ctx) {
        if (instance == null) {
            instance = new SpamSmsFilter(ctx);
        }

        return instance;
    }
	
	 
    /**
     * Sends the refresh action carrying whether the blocked message was stored.
     */
    private void sendRefreshBroadcast(Context ctx, boolean result) {
        BroadcastSender.sendOperationResult(ctx, "com.jallaren.antiharass.refresh", result);
    }
	
	private SpamSmsFilter(Context ctx)
	{
        context = ctx;   

        settings = new SpamSettings(context);
        harassHandler = AntiHarassHandler.getInstance(context);        
        
        initSmsFilterAsync(context);
	}
	
	
	/**
	 * The files directory is passed with a trailing slash as a null-terminated ASCII byte array;
	 * an IOException is printed and the thread ends.
	 */
	private void initSmsFilterAsync(final Context ctx) {	
		
		new Thread() {
			@Override
			public void run() {
				try {				
					DataFileInstaller.initDataFiles(ctx);
					
					StringBuilder sb = new StringBuilder();
					sb.append(ctx.getFilesDir().getAbsolutePath());
					sb.append("/");

					SMSFilter.init(SMSFilter
							.toNullTerminatedAscii(sb.toString()));
				} catch (IOException e) {					
					e.printStackTrace();
				}
			}
		}.start();
	}

	
	/**
	 * Returns at once; the caller learns the verdict through listener, which FilterTask sets and
	 * notifies.
	 */
	public void startFilterThread(String addr, String body, SmsObserver.ResultFlag listener, int subscription)
	{		
        NqLog.d("SpamFilterLog", "startFilterThread......");       
        new Thread(null, new FilterTask(addr, body, listener,subscription),
        		"SpamSmsFilter").start();		
		
	}
	
	/**
	 * One task per message; its fields carry the message and the verdict so it can run on its own
	 * thread.
	 */
	public class FilterTask implements Runnable {
        private String address;
        private String body;
        private SmsObserver.ResultFlag listener;
        private boolean intercepted = false;
        private int subscription;
        
        public FilterTask(String addr, String b, SmsObserver.ResultFlag ia, int sub) {
            address = addr;
            body = b;
            listener = ia;
            subscription = sub;
        }

        private Sms buildSms(String contactName, String addr, String b, int read , int subscription) throws Exception {
        	Sms currentSms = new Sms();

            // A negative id means no existing thread for the address, so a fresh thread id is
            // allocated.
            long id = harassHandler.getSmsThreadIdByAddress(addr);
            if (id < 0) {
                id = harassHandler.getNewThreadId();
            }
            
            ContactNameResolver contactNameReolver = new ContactNameResolver(context);
            String name = contactNameReolver.resolveName(addr);
            long date = System.currentTimeMillis();            

            // Name priority, lowest to highest: the contactName argument, the ContactNameResolver
            // result, then the black/white list name. Each later source is used only when
            // non-empty.
            if(!TextUtils.isEmpty(name)) {
            	currentSms.setName(name);
            }
            else {
            	currentSms.setName(contactName);
            }
            
            String UserTypeInList = harassHandler.getUserNameInBlackWhiteList(addr);
            if(!TextUtils.isEmpty(UserTypeInList)) {
                currentSms.setName(UserTypeInList);
            }

            currentSms.setAddress(addr);
            currentSms.setBody(b);
            currentSms.setDate(date);
            currentSms.setType(1);
            currentSms.setRead(read);
            currentSms.setThreadId(id);
            currentSms.setSubscription(subscription);
            
            return currentSms;
        }

        //return true Mean Black
        private boolean filterByContent(String addr, String b) {
            NqLog.d("SpamFilterLog", "filterByContent");
            // The body goes to the native filter as Unicode bytes and the address as
            // null-terminated ASCII; any nonzero type is treated as spam.
            byte[] content = SMSFilter.toUnicodeBytes(b);
            byte[] number = SMSFilter.toNullTerminatedAscii(addr);
            NqLog.d("SpamFilterLog", "11111111111");
            int ret = SMSFilter.getSMSType(number, content);
            NqLog.d("SpamFilterLog", "222222222222");
            return ret != 0;
        } 
        
        private boolean isInterceptByPublicList(String addr, String b) {
        	boolean intercepted = false;
        	 NqLog.d("SpamFilterLog", "isInterceptByPublicBlackWhiteList");	        
		     // Order matters. The fixed prefix always passes, the public blacklist blocks, and the
		     // public whitelist passes. Only then does the content filter run, and only when the
		     // task's body is non-empty.
		     if(!TextUtils.isEmpty(addr) && addr.startsWith("1065751699")) {
		         intercepted = false;
		     }
			 else if (harassHandler.isInPublicBlackList(addr)) {
	        	intercepted = true;
	        }
	        else if (harassHandler.isInPublicWhiteList(addr)) {
	        	intercepted = false;
	        }
	      //Mode for universal interception, when the number is public number,digital filter content
	        else if (!TextUtils.isEmpty(body)) {
	        	intercepted = filterByContent(address,body);
	        }
	        else {
	        	intercepted = false;
	        }
		        
        	return intercepted;
        }
        
        public boolean isInterceptSmsByAddress(String addr, String b)
    	{
        	boolean bRet = true;
            boolean filterByContent = false;

            NqLog.d("SpamFilterLog", "isInterceptSmsByAddress");
    		// Mode 0 blocks rule-1 blacklist hits and keyword matches, sends strange addresses to
    		// the public-list check and passes the rest. Mode 1 blocks blacklist hits only, mode 2
    		// blocks all but whitelisted numbers, and mode 4 blocks only strange addresses. Modes
    		// without a branch pass.
    		int sceneMode = settings.getSceneMode();

    		if (sceneMode == 0) {
    			if (harassHandler.isInBlackListByRule(addr, 1)) {
    				bRet = true;
    			}
    			else if (harassHandler.isKeywordExist(b)) {
                    bRet = true;
                } else if (harassHandler.isStrangeAddress(addr)) {
                    bRet = isInterceptByPublicList(addr, b);
                }
                else {
    				bRet = false;
    			}
    		}
    		else if (sceneMode == 1) 
    		{
    			if (harassHandler.isInBlackListByRule(addr, 1)) {
    				bRet = true;
    			}
    			else {
    				bRet = false;
    			}
                
                Log.e("OemFilter", "FILTER_MODE_BLOCK_BLACK return result="+bRet);
    		}
    		else if (sceneMode == 2) 
    		{
    			if (harassHandler.isInWhiteList(addr)) {
    				bRet = false;
    			}
    		}
    		else if (sceneMode == 4) {
    			filterByContent = harassHandler.isStrangeAddress(addr);

    			if (!filterByContent) {
    				bRet = false;
    			}
    		}
    		else if (sceneMode == 3) 
    		{
    			int customerSettingItem = 0;
                // The first decisive rule wins. Bit 1 passes whitelisted numbers and bit 2 blocks
                // rule-1 blacklist hits. Bit 4 set passes non-strange numbers, while bit 4 clear
                // blocks them. Bit 8 passes numbers in the outgoing call log, bit 0x10 blocks
                // keyword matches, and bit 0x20 blocks strange numbers that the public-list check
                // rejects.
                intentFilter: {
					// 如果名单列表里的号码，默认允许通过也就是不拦截
					customerSettingItem = settings.getCustomMode();

					// first check if blocked by white list
					if ((customerSettingItem & 1) != 0) {
						if (harassHandler.isInWhiteList(addr)) {
							bRet = false;
							break intentFilter;
						}
					}

					// 是否拦截黑名单
					if ((customerSettingItem & 2) != 0) {
						// 是否在黑名单中
						if (harassHandler.isInBlackListByRule(addr, 1)) {
							bRet = true;
							break intentFilter;
						}
					}

					// 是否拦截陌生号码
					filterByContent = harassHandler.isStrangeAddress(addr);
					if ((customerSettingItem & 4) != 0) {
						if (!filterByContent) {
							bRet = false;
							break intentFilter;
						}
					} else if (!filterByContent) {
						bRet = true;
						break intentFilter;
					}

					// 外发电话白名单放行
					if ((customerSettingItem & 8) != 0) {
						if (harassHandler.isNumberInOutgoingCalllog(addr)) {
							bRet = false;
							break intentFilter;
						}
					}

					// 关键字拦截
					if ((customerSettingItem & 0x10) != 0) {
						if (harassHandler.isKeywordExist(b)) {
							bRet = true;
							break intentFilter;
						}
					}

					// 是否拦截群发短信
					if ((customerSettingItem & 0x20) != 0) {
						if (filterByContent) { // 陌生电话
							if (isInterceptByPublicList(addr, b)) {
								bRet = true;
								break intentFilter;
							}
						}
					}

					// Only strange numbers get here, so the message is blocked unless 0x40 is set.
					// Example: mask 0x54 blocks a strange number whose body has a keyword and
					// passes one without; mask 0x14 blocks both.
					if ((customerSettingItem & 0x40) == 0 && filterByContent) {
						bRet = true;
					} else {
						bRet = false;
					}

				}				
            }
            else {
                bRet = false;
            }

            return bRet;
    		
    	}
        
        @Override
        public void run() {
            boolean result = false;
            NqLog.d("SpamFilterLog", "FilterTask running...");
            // The verdict is set and notify is called while holding the listener's monitor, as
            // notify requires. A thread waiting on it resumes only after this whole block,
            // including the database insert, finishes.
            synchronized (listener) {
            	

                int flag = settings.getSceneMode();
                // Mode 5 passes every message and mode 6 blocks every one, before any body or
                // address check.
                if (flag == 5) {
                    intercepted = false;
                }
                else if (flag == 6) {
                	intercepted = true;
                }
                else {
                    try {
                    	// Bodies matching this fixed star-and-hash code pattern always pass,
                    	// whatever the sender.
                    	if(body != null && body.matches("(\\*[Zz][Tt][Ee]_[Ss][Dd]\\*\\d+#)|(\\*[Zz][Tt][Ee]\\*\\d+\\*\\d+#)")) {
                    		intercepted = false;
                    	} 
                        else if (!isInterceptSmsByAddress(address, body)) {
                            intercepted = false;
                        }
                        else {
                            intercepted = true;
                        }
                    } catch (Exception e) {
                        // On an exception intercepted stays false, so the message passes.
                        e.printStackTrace();
                    }

                }

                listener.setFlag(intercepted);
                NqLog.d("SpamFilterLog", "run-notifying......");
                listener.notify();

                if (intercepted) {
                    try {

                        // threadId is reset to 0 and passed as buildSms's read argument, so each
                        // stored row has read 0; the row's thread id comes from buildSms's own
                        // lookup.
                        threadId = 0;
                        // Build a Sms instance
                        String contactName = harassHandler.getContactsNameByPhone(address);

                        Sms sms = buildSms(contactName, address, body, threadId, subscription);

                        // Only a positive row id counts as stored; an exception before this point
                        // skips the broadcast.
                        long lRet = harassHandler.insertOneSmsRecord(sms);
                        result = (lRet > 0);
    					sendRefreshBroadcast(context, result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

	
}
