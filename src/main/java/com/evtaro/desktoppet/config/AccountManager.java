/*
 * Holds one process-wide copy of the local account row (table DeviceUser, row _id=1) as
 * ContentValues and syncs it with the server through ServerDataService. Callers assign context and
 * values first; while values is null the getters return defaults. Local edits go through
 * computeChecksum, which stamps a new updatetime and hashes the fields, then the row is written
 * and an update or create request follows. SyncCallback chains server calls by step: a failed step
 * 0 leads to an update, a failed update to a create or a download, and a download ends in
 * parseResponse. RoleSkill parses the skills string into per-role level lists.
 */
package com.evtaro.desktoppet.config;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.baidu.bair.impl.device2.DeviceExtraUtil;
import com.evtaro.bowerbird.message.ProfileMessage;
import com.evtaro.bowerbird.message.RequestMessage;
import com.evtaro.desktoppet.business.Bay.RoleProvider;
import com.evtaro.desktoppet.data.ServerDataService;
import com.evtaro.desktoppet.database.ProviderHelper;
import com.evtaro.desktoppet.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public final class AccountManager {
	/**
	 * Created eagerly at class load; the private constructor leaves every field null until callers
	 * assign them.
	 */
	private static AccountManager instance = new AccountManager();
	/**
	 * In-memory copy of the DeviceUser row; when null, the getters fall back to their defaults.
	 */
	public ContentValues values;
	/**
	 * Needed for the device id used as cid: setNickname does nothing without it, and parseResponse
	 * drops a reply when both this and values are null.
	 */
	public Context context;
    public RoleSkill roleSkill;
	public AddedCounter counter;

	/**
	 * Persists a single counter under the key "added" in the default shared preferences; callers
	 * change added and then call save.
	 */
	public final class AddedCounter {
		private SharedPreferences prefs;
		private SharedPreferences.Editor editor;
		public int added;

		public AddedCounter(Context context) {
			this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
			this.added = this.prefs.getInt("added", 0);
		}

		public final void save() {
			this.editor = this.prefs.edit();
			this.editor.putInt("added", this.added);
			// apply() updates the in-memory preferences at once and writes to disk in the
			// background, so save returns without waiting.
			this.editor.apply();
		}
	}

	/**
	 * Parsed form of a skills string: one Skill per "+"-separated entry, with activeIndex pointing
	 * at the entry whose id equals roleId, or -1 if none does.
	 */
	public static final class RoleSkill {
		public int roleId;
		private String spec;
		public int activeIndex;
		public ArrayList skills = new ArrayList();

		public RoleSkill(int roleId, String spec) {
			this.roleId = roleId;
			this.spec = spec;
			this.activeIndex = -1;
			this.parse();
		}

		/**
		 * Joins the entries back with "+", each as id#level_level; entries 2 with [1, 4] and 3
		 * with [5] give "2#1_4+3#5", and an empty list gives "" because last is -1.
		 */
		public final String composeString() {
			int last;
			StringBuilder stringBuilder = new StringBuilder();
			last = this.skills.size() - 1;
			int index = 0;
			while (index <= last) {
				stringBuilder.append(((RoleSkill.Skill) this.skills.get(index))
						.composeString());
				if (index < last) {
					stringBuilder.append("+");
				}
				++index;
			}
			new StringBuilder("RoleSkill::composeString: stringBuilder=")
					.append(stringBuilder.toString());
			return stringBuilder.toString();
		}

		/**
		 * Uses the active entry directly when roleId is this instance's role and one was found;
		 * otherwise it scans for the first entry whose id equals roleId and returns false if none
		 * does. For spec "1#0+2#1_4" built for role 2, checkSkill(2, 4) is true and checkSkill(1,
		 * 4) is false.
		 */
		public final boolean checkSkill(int roleId, int skill) {
			Iterator iterator;
			if (roleId != this.roleId
					|| this.activeIndex < 0
					|| this.skills.size() <= 0) {
				iterator = this.skills.iterator();
				RoleSkill.Skill skill2;
				do {
					if (!iterator.hasNext()) {
						return false;
					}
					skill2 = (RoleSkill.Skill) iterator.next();
				} while (skill2.id != roleId);
				return skill2.containsLevel(skill);
			}
			return ((Skill) this.skills.get((int) this.activeIndex))
					.containsLevel((int) skill);
		}

		// Spec format: "roleId#level_level+roleId#level_level..."
		private void parse() {
			int i = 0;
			new StringBuilder("RoleSkill::parse: current role id: ")
					.append(this.roleId);

			// The pattern is a character class because a bare "+" is a regex quantifier. When
			// several entries share roleId, the later one ends up as activeIndex.
			String[] attrs = this.spec.split("[+]");
			while (i < attrs.length) {
				Skill skill = new Skill(attrs[i]);
				this.skills.add(skill);
				if (skill.id == this.roleId) {
					this.activeIndex = i;
				}
				++i;
			}

			return;
		}

		public final class Skill {
			public int id;
			public ArrayList levels = new ArrayList();

			/**
			 * An entry with no "#" is read as a lone level with id left at 0, so "3" gives id 0
			 * and levels [3]; "2#1_4" gives id 2 and levels [1, 4]. Unparseable levels are
			 * skipped, but an unparseable id throws NumberFormatException out of this constructor
			 * and out of RoleSkill.
			 */
			public Skill(String ids) {
				int length = 0;
				String[] idsArray = ids.split("#");
				if (idsArray.length == 1) {
					try {
						this.levels.add(Integer.valueOf(idsArray[0]));
					} catch (NumberFormatException e) {
						e.printStackTrace();
						new StringBuilder(
								"RoleSkill::Skill: length = 1, exception:")
								.append(e.getMessage());
					}
				} else if (idsArray.length >= 2) {
					this.id = Integer.valueOf(idsArray[0]).intValue();
					idsArray = idsArray[1].split("_");
					int length2 = idsArray.length;
					while (length < length2) {
						try {
							this.levels.add(Integer.valueOf(idsArray[length]));
						} catch (NumberFormatException e) {
							e.printStackTrace();
							new StringBuilder("RoleSkill::Skill: ")
									.append(e.getMessage());
						}
						++length;
					}
				}
			}

			/**
			 * Always writes the id, so a lone-level entry "3" comes back as "0#3".
			 */
			public final String composeString() {
				int last;
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append(this.id).append("#");
				last = this.levels.size() - 1;
				int index = 0;
				while (index <= last) {
					stringBuilder.append(this.levels.get(index));
					if (index < last) {
						stringBuilder.append("_");
					}
					++index;
				}
				new StringBuilder(
						"RoleSkill::Skill::composeString: stringBuilder=")
						.append(stringBuilder.toString());
				return stringBuilder.toString();
			}

			/**
			 * Linear scan over the Integer levels, compared by int value; an empty list gives
			 * false.
			 */
			public final boolean containsLevel(int level) {
				Iterator iterator = this.levels.iterator();
				do {
					if (!iterator.hasNext()) {
						return false;
					}
				} while (level != ((Integer) iterator.next()).intValue());
				return true;
			}
		}
	}

	/**
	 * Chains server calls by step number: each handler checks step to choose the next request and
	 * passes a new callback carrying the follow-up step.
	 */
	public final class SyncCallback implements com.evtaro.desktoppet.data.Callback {
		private final int step;

		public SyncCallback(int step) {
			this.step = step;
		}

		@Override
		public final void onSuccess(Object msg) {
			new StringBuilder("CheckCallback::onSuccess: the ")
					.append(this.step).append(" step is success");
			// Only a step-2 reply carrying a ProfileMessage is written into local state; other
			// successes change nothing here.
			if ((this.step == 2) && (msg instanceof ProfileMessage)) {
				AccountManager.this.parseResponse((ProfileMessage) msg);
			}
		}

		/**
		 * Network errors are ignored at every step, so the chain simply stops.
		 */
		@Override
		public final void onNetworkError(int code) {
		}

		@Override
		public final void onBusinessError(int code) {
			// A business error at step 0 leads to an update request (102) that continues at step
			// 1.
			if (this.step == 0) {
				new StringBuilder(
						"CheckCallback::onError: CheckSum not sync with server, error code=")
						.append(code).append(", will do AccountUploadRequest");
				AccountManager manager = AccountManager.this;
				ServerDataService.getInstance().updateAccount(manager.buildRequest(102), new SyncCallback(1));
			} else if (this.step == 1) {
				// Code 6 on the update leads to a create request (104); any other code falls back
				// to querying the server copy by cid, which is applied at step 2 in onSuccess.
				if (code == 6) {
					AccountManager manager = AccountManager.this;
					ServerDataService.getInstance().createAccount(manager.buildRequest(104), new SyncCallback(12));
				} else {
					new StringBuilder(
							"CheckCallback::onError: UploadRequest error, error code=")
							.append(code).append(", will do AccountDownRequest");
					ServerDataService serverDataService = ServerDataService
							.getInstance();
					AccountManager manager = AccountManager.this;
					serverDataService
							.queryAccount(manager.getCid(), new SyncCallback(
									2));
				}
			} else {
				// Step 11 (from upload), step 12 (from create) and any other step end the chain
				// here without a further request.
				if (this.step == 11) {
					return;
				}
				new StringBuilder("CheckCallback::onError: the step ")
						.append(this.step).append(" error, error code=")
						.append(code);
			}
		}
	}

	private AccountManager() {
	}

	public static AccountManager getInstance() {
		return instance;
	}

	/**
	 * Does nothing unless both context and values are set. A cid of "0" is replaced by the device
	 * id before the checksum, because the checksum covers the cid. The create request (104) is
	 * sent only when the row update touched at least one row.
	 */
	public final void setNickname(String nickname) {
		if ((this.context != null) && (this.values != null)) {
			if (this.values.getAsString("cid").equals("0")) {
				this.values.put("cid", DeviceExtraUtil.getDeviceId(this.context));
			}
			ContentValues values = this.values;
			if (nickname == null) {
				nickname = "萌小白";
			}
			values.put("nickname", nickname);
			this.values.put("Checksum", this.computeChecksum());
			if (ProviderHelper
					.getInstance()
					.updateTable("DeviceUser", this.values, "_id=?",
							new String[] { "1" }) > 0) {
				ServerDataService.getInstance().createAccount(this.buildRequest(104), new SyncCallback(12));
			}
		}
	}

	/**
	 * True when updatetime is missing or zero, since getLong returns 0 for both.
	 */
	public final boolean isNewAccount() {
		return this.getLong("updatetime") == 0;
	}

	/**
	 * A missing or "0" cid is replaced by the device id and cached into values when values exists;
	 * without values the device id is returned but not stored, so each call fetches it again.
	 */
	public final String getCid() {
		String cid = this.getString("cid", "0");
		if (cid.equals("0")) {
			cid = DeviceExtraUtil.getDeviceId(this.context);
			if (this.values != null) {
				this.values.put("cid", cid);
			}
		}
		return this.getString("cid", cid);
	}

	public final String getNickname() {
		return this.getString("nickname", "萌小白");
	}

	public final String getChecksum() {
		return this.getString("Checksum", "0");
	}

	/**
	 * Does nothing when values is null. dresses is a "#"-separated list of integers: the default
	 * "0" gives [0], the literal string "null" gives an empty list, and a non-numeric token throws
	 * NumberFormatException. A missing createdate gives a Date at epoch 0.
	 */
	public final void fillProfile(RoleProvider roleProvider) {
		if (this.values != null) {
			ArrayList intList = new ArrayList();
			String prop = this.getString("dresses", "0");
			String[] notNullDress = null;
			if (!prop.equals("null")) {
				notNullDress = prop.split("#");
			}
			if (notNullDress != null) {
				for (String dress : notNullDress) {
					intList.add(Integer.valueOf(dress));
				}
			}

			String nickname = this.getNickname();
			int days = this.getInt("days", 1);
			int wealthy = this.getInt("wealthy", 0);
			int personality = this.getInt("personality", 0);
			int dressedIn = this.getInt("dressedin", 0);
            Date date = new Date(this.getLong("createdate"));
			roleProvider.title = nickname;
			roleProvider.count = days;
			roleProvider.total = wealthy;
			roleProvider.flag = personality;
			roleProvider.items = intList;
			roleProvider.level = dressedIn;
			roleProvider.date = date;
		}
	}

	/**
	 * Synchronized so concurrent replies do not interleave their writes into values. A nonzero
	 * code leaves local state untouched; with no values but a context, values starts fresh holding
	 * only the device id as cid.
	 */
	public final synchronized void parseResponse(ProfileMessage profileMessage) {
		if (profileMessage.code != 0) {
			new StringBuilder(
					"AccountManager::parserResponse: AccountResponseParse error:")
					.append(profileMessage.code).append(", ")
					.append(profileMessage.msg);
		} else {
			if (this.values == null) {
				if (this.context == null) {
					return;
				}
				this.values = new ContentValues();
				this.values.put("cid",
						DeviceExtraUtil.getDeviceId(this.context));
			}
			this.values.put(
					"nickname",
					profileMessage.nickname != null ? profileMessage.nickname
							: "萌小白");
			this.values.put("wealthy", profileMessage.wealthy);
			ContentValues value = this.values;
			String skillBuf = "0#0";
			if (profileMessage.skills != null) {
				skillBuf = profileMessage.skills;
			}
			value.put("skills", skillBuf);
			this.values.put("days", profileMessage.days);
			this.values.put("personality", profileMessage.personality);
			this.values
					.put("createdate", Long.valueOf(profileMessage.createDate));
			this.values
					.put("updatetime", Long.valueOf(profileMessage.updateTime));
			// Takes the server's checksum and updatetime as they are instead of calling
			// computeChecksum, which would stamp a new time. The row update's result is not
			// checked.
			this.values.put("Checksum", profileMessage.checksum);
			ProviderHelper.getInstance().updateTable("DeviceUser", this.values,
					"_id=?", new String[] { "1" });
		}
	}

	/**
	 * Packs the stored fields with the same defaults the getters use; the cid is not sent, only
	 * the checksum computed over it. Shown callers pass 102 for updates and 104 for creates.
	 */
	public final RequestMessage buildRequest(int businessId) {
		RequestMessage request = new RequestMessage(businessId);
		String cid = this.getChecksum();
		request.put("checksum", cid);
		request.put("personality", this.getInt("personality", 0));
		request.put("createdate", this.getLong("createdate"));
		request.put("days", this.getInt("days", 1));
		request.put("skills", this.getString("skills", "0#0"));
		request.put("wealthy", this.getInt("wealthy", 0));
		request.put("nickname", this.getNickname());
        request.put("updatetime",this.getLong("updatetime"));
		return request;
	}

	// Stamps a new update time and returns the MD5 of the account fields.
	private String computeChecksum() {
		// updatetime is stamped before it is read below, so the hash covers the new time, and
		// every checksum call changes updatetime. Requires values to be non-null.
		this.values
				.put("updatetime", Long.valueOf(System.currentTimeMillis()));

		StringBuilder stringBuilder = new StringBuilder();
		// Fields are concatenated with no separators in this fixed order, so changing the order or
		// a default changes every checksum; getCid may also write the cid into values.
		stringBuilder.append(this.getCid());
		stringBuilder.append(this.getNickname());
		stringBuilder.append(this.getInt("wealthy", 0));
		stringBuilder.append(this.getString("skills", "0#0"));
		stringBuilder.append(this.getInt("days", 1));
		stringBuilder.append(this.getInt("personality", 0));
		stringBuilder.append(this.getLong("createdate"));
		stringBuilder.append(this.getLong("updatetime"));
		String checkSum = Utils.md5(stringBuilder.toString());

		new StringBuilder("AccountManager::checkSum: source str: ")
				.append(stringBuilder.toString()).append(", MD5=")
				.append(checkSum);
		return checkSum;
	}

	/**
	 * Requires values to be set, since computeChecksum writes into it. Writes locally first and
	 * sends the update (102) only when a row was updated, otherwise returns false without
	 * contacting the server; step 11 makes later business errors end quietly.
	 */
	public final boolean upload() {
		this.values.put("Checksum", this.computeChecksum());
		if (ProviderHelper
				.getInstance()
				.updateTable("DeviceUser", this.values, "_id=?",
						new String[] { "1" }) > 0) {
			return ServerDataService.getInstance().updateAccount(this.buildRequest(102), new SyncCallback(11));
		} else {
			return false;
		}
	}

	/**
	 * Takes no default: a null values and a missing key both give 0.
	 */
	public final long getLong(String key) {
		if (this.values != null) {
			Long retLong = this.values.getAsLong(key);
			new StringBuilder(
					"AccountManager::getLong: getAsLong ret")
					.append(retLong);
			if (retLong != null) {
				return retLong.longValue();
			}
		}
		return 0L;
	}

	/**
	 * Returns defaultValue when values is null or the key is absent.
	 */
	public final int getInt(String key, int defaultValue) {
		if (this.values != null) {
			Integer retInt = this.values.getAsInteger(key);
			if (retInt != null) {
				return retInt.intValue();
			}
		}
		return defaultValue;
	}

	private String getString(String key, String defaultValue) {
		if (this.values != null) {
			String retString = this.values.getAsString(key);
			if (retString != null) {
				return retString;
			}
		}
		return defaultValue;
	}

	/**
	 * Passes the parsed role's own id, so checkSkill uses the active entry when one exists and
	 * tests the argument as a level; false when roleSkill has not been set.
	 */
	public final boolean hasSkill(int roleId) {
		return (this.roleSkill != null) && (this.roleSkill.checkSkill(this.roleSkill.roleId, roleId));
	}
}
