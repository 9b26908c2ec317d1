/*
 * Feeds a list view with virus-scan results, one row per ResultItem, using a list the adapter
 * shares by reference with the scanning activity. Each row shows a title and the virus
 * description. Tapping the text opens a details dialog. The delete button either asks the activity
 * to remove a file or opens the system uninstall screen for a package. Rows are recycled through a
 * holder stored as the view's tag, so both listeners are rebound on every getView call.
 */
package com.talletia.heartyservice.antivirus.JallaRen;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jallaren.security.adapter.ResultItem;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.DialogActivity;

import java.util.ArrayList;
import java.util.List;

public class VirusScanResultAdapter extends BaseAdapter {
    private List<ResultItem> mDataList = new ArrayList<ResultItem>();
    private ZTEVirusScanningActivity mActivity;
    private LayoutInflater mInflater;

    /**
     * The adapter keeps the caller's list object itself, so later changes the activity makes to
     * that list show up here.
     */
    public VirusScanResultAdapter( ZTEVirusScanningActivity argActivity, List<ResultItem> dataList ) {
        mActivity = argActivity;
        mDataList = dataList;
        mInflater =LayoutInflater.from( mActivity );
    }


    @Override
    public int getCount() {
        return mDataList.size();
    }


    @Override
    public Object getItem( int position ){
        return null;
    }


    @Override
    public long getItemId( int position ){
        return 0;
    }


    @Override
    public View getView( final int position, View convertView, ViewGroup parent ){
        BodyViewHolder holder = null;
        // A row is inflated and its child views looked up only when no recycled view is passed in.
        // Otherwise the cached holder is reused.
        if ( convertView == null ) {
            convertView = mInflater.inflate( R.layout.list_item_delete_vius, null );
            holder = new BodyViewHolder();
            holder.mName = (TextView) convertView.findViewById( R.id.item_top );
            holder.mNumber =(TextView)convertView.findViewById( R.id.item_bottomleft );
            holder.mDetail =(TextView)convertView.findViewById( R.id.detail );
            holder.mDelBtn = (Button) convertView.findViewById( R.id.item_del );
            convertView.setTag( holder );
        } else {
            holder = (BodyViewHolder) convertView.getTag();
        }
        final String pkgname = mDataList.get( position ).getPackageName();
        // Type 1 rows show the package name as the title. Every other type shows the virus name.
        if( mDataList.get( position ).getType() == 1){
            holder.mName.setText(pkgname);
        }else{
            holder.mName.setText( mDataList.get( position ).getVirusName() );
        }

        View.OnClickListener listener = new View.OnClickListener(){
            @Override
            public void onClick( View v ){
                try{
                    // The item is read again at click time, so the dialog shows whatever currently
                    // sits at this position.
                    ResultItem resultItem = mDataList.get( position );
                    ArrayList<CharSequence> itemList = new ArrayList<CharSequence>();
                    // Program and package names are optional lines. Path and description are
                    // always added, and a null value prints as "null". An item with no program
                    // name yields three lines.
                    if( resultItem.getProgramName()!=null ){
                        itemList.add( "["+mActivity.getString(R.string.software_name)+"]:  "+ resultItem.getProgramName());
                    }
                    if( resultItem.getPackageName()!=null ){
                        itemList.add( "["+mActivity.getString(R.string.package_name)+"]:  "+ resultItem.getPackageName());
                    }
                    itemList.add( "["+mActivity.getString(R.string.path)+"]:  "+ resultItem.getFilePath() );
                    itemList.add( "["+mActivity.getString( R.string.description )+"]:  "+ resultItem.getVirusDesc() );
                    CharSequence[] items = new CharSequence[itemList.size()];
                    AlertDialog dialog = new AlertDialog.Builder( mActivity ).setItems( itemList.toArray( items ), null )
                            .setTitle(R.string.virus_info ).show();
                    DialogActivity.setCustomAlertDialogStyle(dialog);
                }catch( Exception e ){
                    e.printStackTrace();
                }
            }
        };
        holder.mName.setOnClickListener(listener);
        holder.mNumber.setOnClickListener(listener );
        holder.mDetail.setOnClickListener(listener );
        holder.mNumber.setText(mDataList.get( position ).getVirusDesc() );

        holder.mDelBtn.setOnClickListener( new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The position was captured when the row was bound. If the list has since shrunk,
                // for example from size 3 to 3 with position 3, this returns instead of throwing.
                if ( mDataList.size() <= position ) {
                    return;
                }
                ResultItem resultItem = mDataList.get( position );
                // Type 0 is handled by the activity as a file deletion. Any other type launches
                // uninstall for the package name captured at bind time.
                if( resultItem.getType() == 0 ) {
                    VirusScanResultAdapter.this.mActivity.deleteVirusFile(position);
                }else{
                    Uri packageURI = Uri.parse( "package:"+pkgname );
                    Intent uninstallIntent =new Intent(Intent.ACTION_DELETE,packageURI);
                    VirusScanResultAdapter.this.mActivity.startActivity( uninstallIntent );
                }
            }

        });

        return convertView;
    }


    /**
     * Only the reference is swapped. No redraw is triggered here.
     */
    public void setDataList( List<ResultItem> argDataList ){
        mDataList = argDataList;
    }

    private static class BodyViewHolder{
        TextView mName;
        TextView mNumber;
        TextView mDetail;
        Button mDelBtn;
    }
}
