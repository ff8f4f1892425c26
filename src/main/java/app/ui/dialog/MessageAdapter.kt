/*
 * A RecyclerView adapter over a fixed list of MessageRecord entries. Each row is inflated from
 * sp_item_message, and binding fills its title, content and formatted time.
 */
package app.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zaldenia.sdk.R
import lib.sdk.core.common.db.entity.MessageRecord
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 消息记录列表
 */
class MessageAdapter(val context: Context, val list: List<MessageRecord>) :
    RecyclerView.Adapter<MessageAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The three views are looked up once per holder and reused each time the row is rebound.
         */
        val title: TextView = view.findViewById(R.id.tv_msg_title)
        val content: TextView = view.findViewById(R.id.tv_msg_content)
        val time: TextView = view.findViewById(R.id.tv_msg_time)
    }

    /**
     * One formatter serves every bind. SimpleDateFormat is not thread-safe, but RecyclerView binds
     * on the main thread. The pattern uses the device locale and time zone.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // Passing the parent applies the layout params from the XML, and attachToRoot is false
        // because RecyclerView adds the view itself.
        return Holder(LayoutInflater.from(context).inflate(R.layout.sp_item_message, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val record = list[position]
        holder.title.text = record.title
        holder.content.text = record.content
        // time is taken as epoch milliseconds: 0 shows as 1970-01-01 00:00 in a UTC time zone.
        holder.time.text = format.format(Date(record.time))
    }

    /**
     * The count follows list.size at each call, so a change to the list appears only after the
     * matching notify call.
     */
    override fun getItemCount(): Int = list.size
}
