/*
 * Starts the download service inside the caller's own package, then binds to it. Once connected,
 * it hands the task bundle to the remote interface and unbinds at once. Because the service was
 * also started, unbinding does not stop it, so the task can keep running. The boolean result and
 * any RemoteException are discarded, so the caller gets no feedback.
 */
package com.alipay.mobile.datatunnel.ext;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * 作为普通业务app接入销毁版的接口
 */
public class AlipayDataTunnelFacade {

	private static final String TAG = "AlipayDataTunnel/Facade";

    /**
     * 启动一个下载任务
     *
     * @param bundle  下载参数
     */
    public static void startTask(final Context context, final Bundle bundle) {
        Intent i = new Intent(AlipayDataTunnelService.ALIPAY_DATATUNNEL_ACTION);
        // Limiting the intent to the calling app's package makes both the start and the bind reach
        // this app's copy of the service.
        i.setPackage(context.getPackageName());
        //启动销毁版服务
        context.startService(i);
        //绑定服务
        ServiceConnection connection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // DO nothing
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                IAlipayDataTunnel dataTunnel = IAlipayDataTunnel.Stub.asInterface(service);
                if (dataTunnel != null) {
                    try {
                        //启动下载任务
                        dataTunnel.startTask(bundle);
                    } catch (RemoteException e) {
                        // ignored
                    }
                }
                // 解除服务
                context.unbindService(this);
            }
        };
        // Binding is asynchronous; onServiceConnected runs later. BIND_AUTO_CREATE creates the
        // service if the start has not yet done so.
        context.bindService(i, connection, Context.BIND_AUTO_CREATE);
    }
}
