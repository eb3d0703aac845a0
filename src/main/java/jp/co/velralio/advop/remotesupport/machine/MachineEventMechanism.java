package jp.co.velralio.advop.remotesupport.machine;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * イベント登録クラス.
 * <p>
 * イベント処理に対してのイベント発行、登録クラス
 *
 */
public class MachineEventMechanism {

	/**
	 * イベントリスナーインターフェース.
	 * <p>
	 * イベントを監視するクラスは、イベント発行時通知を受ける必要があるクラスの為このクラスを実装する必要が有る。
	 *
	 */
	public interface MachineEventListener extends EventListener {
		/**
		 * イベント通知.
		 * <p>
		 * イベント発行時にリスナーに通知を行う。
		 *
		 * @param clazz
		 *            発行イベントクラス
		 * @param event
		 *            イベント受渡オブジェクト
		 */
		public abstract <T extends EventObject> void notifyMachineEvent(Class<T> clazz, T event);
	}

	/**
	 * Keyed by event class. The map makes only get and put thread-safe; each list is guarded by
	 * locking on its Class object.
	 */
	private static Map<Object, List<MachineEventListener>> sMap = new ConcurrentHashMap<Object, List<MachineEventListener>>();

	/**
	 * イベントリスナーの追加.
	 * <p>
	 * 引数のクラス(事前にEventObjectを直接又は間接的に継承している必要が有る)に対して、リスナーを追加します。
	 *
	 * @param clazz
	 *            登録対象のEventObjectを継承したクラス
	 * @param l
	 *            イベントリスナーオブジェクト
	 */
	public static <T extends EventObject> void addListener(Class<T> clazz, MachineEventListener l) {
		// Locking on the class makes create-if-absent plus add atomic per event class, and a
		// listener already present is not added twice.
		synchronized (clazz) {
			List<MachineEventListener> list = sMap.get(clazz);
			if (list == null) {
				list = new ArrayList<MachineEventListener>();
				sMap.put(clazz, list);
			}
			if (!list.contains(l)) {
				list.add(l);
			}
		}
	}

	/**
	 * イベントリスナーの削除.
	 * <p>
	 * 引数のクラス(事前にEventObjectを直接又は間接的に継承している必要が有る)に対して、リスナーを削除します。
	 *
	 * @param clazz
	 *            削除対象のEventObjectを継承したクラス
	 * @param l
	 *            イベントリスナーオブジェクト
	 */
	public static <T extends EventObject> void removeListener(Class<T> clazz, MachineEventListener l) {
		synchronized (clazz) {
			List<MachineEventListener> list = sMap.get(clazz);
			if (list != null) {
				list.remove(l);
			}
		}
	}

	/**
	 * 登録されたイベントクラスに対して登録されたリスナーの処理の実行.
	 * <p>
	 * 引数のclazzが登録されたイベントクラスだった場合リスナーの処理を実行します。
	 *
	 * @param clazz
	 *            イベント発行するクラス
	 * @param event
	 *            イベント内容
	 */
	public static <T extends EventObject> void notifyEvent(Class<T> clazz, T event) {
		synchronized (clazz) {
			List<MachineEventListener> list = sMap.get(clazz);
			if (list != null) {
				// Listeners run under the class lock in registration order. A copy is iterated, so
				// a listener may add or remove listeners for the same class from this callback;
				// the change applies from the next event.
				for (MachineEventListener l : new ArrayList<MachineEventListener>(list)) {
					l.notifyMachineEvent(clazz, event);
				}
			}
		}
	}
}
